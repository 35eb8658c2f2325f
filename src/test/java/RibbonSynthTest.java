/*
 * Drives one live RibbonSynth sketch by posting synthetic mouse and key events, waiting for
 * frames, and then checking its oscillator's last frequency and amplitude. The sketch is started
 * once for the whole class and shared by every test. Each test must call frames() after posting an
 * event so that draw() has handled it. The mouse is released after each test so the next one
 * starts silent.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class RibbonSynthTest
{
  /**
   * Shared by all tests, so the waveform and quantization state carry over from one test to the
   * next.
   */
  static RibbonSynth synth = new RibbonSynth();
  static File folder = new File("target/sketch").getAbsoluteFile();
  static float startAmplitude;

  @BeforeClass
  public static void start() throws Exception
  {
    folder.mkdirs();
    PApplet.runSketch(new String[] {"--sketch-path=" + folder, "RibbonSynth"}, synth);
    frames();
    // Read before any test posts events, so startsSilent checks the initial amplitude whatever
    // order the tests run in.
    startAmplitude = synth.wave.amplitude.getLastValue();
  }

  @After
  public void releaseMouse() throws Exception
  {
    mouse(MouseEvent.RELEASE, 0, 0);
  }

  /** Events are handled after a frame's draw(), so three frames make sure one has been handled and drawn. */
  static void frames() throws Exception
  {
    int until = synth.frameCount + 3;
    // Waits at most 500 × 10 ms = 5 s for three more frames.
    for (int i = 0; i < 500 && synth.frameCount < until; i++)
    {
      Thread.sleep(10);
    }
    assertTrue("the sketch draws", synth.frameCount >= until);
  }

  static void mouse(int action, int x, int y) throws Exception
  {
    synth.postEvent(new MouseEvent(null, 0, action, 0, x, y, PApplet.LEFT, 1));
    frames();
  }

  static void key(int action, char key) throws Exception
  {
    synth.postEvent(new KeyEvent(null, 0, action, 0, key, 0));
    frames();
  }

  static void type(char key) throws Exception
  {
    key(KeyEvent.PRESS, key);
    key(KeyEvent.RELEASE, key);
  }

  static void assertPlays(float hz, float amplitude)
  {
    assertEquals(hz, synth.wave.frequency.getLastValue(), 0.01f);
    assertEquals(amplitude, synth.wave.amplitude.getLastValue(), 0.001f);
  }

  @Test
  public void startsSilent() throws Exception
  {
    assertNotNull(synth.out);
    assertEquals(0, startAmplitude, 0);
  }

  @Test
  public void pressPlaysKeyUnderMouseAndReleaseMutes() throws Exception
  {
    mouse(MouseEvent.PRESS, 500, 50);
    // The expected amplitude follows y: y = 50 gives 0.75 here, and y = 0 gives 1 below.
    assertPlays(349.23f, 0.75f);
    mouse(MouseEvent.RELEASE, 500, 50);
    assertEquals(0, synth.wave.amplitude.getLastValue(), 0);
    mouse(MouseEvent.PRESS, 1000, 0);
    assertPlays(4186.01f, 1);
    synth.frame.setSize(1500, 300);
    frames();
    float stripesWidth = synth.noteWidth * synth.numNotes;
    int width = synth.width;
    // Restores the size before asserting, so a failure doesn't leave later tests with a 1500-wide
    // window.
    synth.frame.setSize(1000, 200);
    frames();
    assertEquals(1500, width);
    assertEquals(width, stripesWidth, 0.01f);
  }

  @Test
  public void holdingOPlaysAnOctaveUp() throws Exception
  {
    mouse(MouseEvent.PRESS, 500, 50);
    key(KeyEvent.PRESS, 'o');
    // Holding 'o' doubles the frequency: 349.23 × 2 = 698.46 Hz.
    assertPlays(698.46f, 0.75f);
    key(KeyEvent.RELEASE, 'o');
    assertPlays(349.23f, 0.75f);
  }

  @Test
  public void numberKeysPickWaveforms() throws Exception
  {
    for (char c = '1'; c <= '8'; c++)
    {
      type(c);
      assertSame(synth.waveMap.get(c), synth.wave.getWaveform());
    }
    // An unmapped key leaves the last waveform in place.
    type('x');
    assertSame(synth.waveMap.get('8'), synth.wave.getWaveform());
  }

  @Test
  public void qTogglesQuantization() throws Exception
  {
    type('q');
    mouse(MouseEvent.PRESS, 505, 50);
    // The first 'q' turns quantization off, giving the raw note 45.44. The second 'q' restores
    // rounding to 45 while the mouse is still held.
    assertEquals(45.44f, synth.note, 0.001f);
    type('q');
    assertEquals(45, synth.note, 0);
  }

  @Test
  public void rRecordsToOutputWav() throws Exception
  {
    File wav = new File(folder, "output.wav");
    wav.delete();
    type('r');
    assertTrue(synth.recording);
    // Gives the recorder time to write frames, so the WAVE file has a length greater than 0.
    Thread.sleep(200);
    type('r');
    assertFalse(synth.recording);
    AudioFileFormat format = AudioSystem.getAudioFileFormat(wav);
    assertEquals(AudioFileFormat.Type.WAVE, format.getType());
    assertTrue(format.getFrameLength() > 0);
  }
}

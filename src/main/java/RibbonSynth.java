/*
 * A Processing sketch that turns the window into a ribbon keyboard: while the mouse is held, draw
 * maps horizontal position to a piano key number and vertical position to loudness, and applies
 * both to one oscillator patched to the stereo line out. The key handlers share state with draw
 * through the octave and quantize flags, swap the oscillator's waveform, and start or stop a
 * recorder on that same output. setup must run first, since it creates the oscillator and the
 * waveform map.
 */
import ddf.minim.AudioOutput;
import ddf.minim.AudioRecorder;
import ddf.minim.Minim;
import ddf.minim.ugens.Oscil;
import ddf.minim.ugens.Waves;
import ddf.minim.ugens.Wavetable;

import java.util.HashMap;

import processing.core.PApplet;

public class RibbonSynth extends PApplet 
{
  //Minim variables
  Minim minim; 
  AudioOutput out;
    AudioRecorder recorder;
  Oscil wave;
  
  //current note number
  float note;
  float freq; //current frequency in Hz
  float noteWidth; //distance between notes in pixels

  HashMap <Character, Wavetable> waveMap; //associate keys with different waveforms
  int numNotes = 88; //how many notes the ribbon spans
  /**
   * One past numNotes so mapping mouseX over 0..width to 1..maxNote gives each key an equal slice;
   * the right edge yields 89, which is then constrained to 88.
   */
  int maxNote = numNotes + 1;
  boolean quantize = true;
  boolean active = false;
  boolean octave = false;
  boolean recording = false;
  int light = 95;
  /**
   * Twelve-step pattern that repeats each octave, with light for white keys and 0 for black keys.
   */
  int [] stripes = {light, 0, light, light, 0, light, 0, light, light, 0, light, 0};
  public void setup()
  {
    size (1000, 200);
    if (frame != null) 
    {
      frame.setResizable(true);
    }
    cursor(CROSS);
    
    //set up audio
    minim = new Minim(this);
    out = minim.getLineOut(Minim.STEREO, 256);
    // Amplitude starts at 0, so nothing sounds until the mouse is pressed.
    wave = new Oscil(0, 0, Waves.TRIANGLE);
    wave.patch(out);
    
    stroke(159, 0, 0);
    
    waveMap = new HashMap <Character, Wavetable>();
    waveMap.put('1', Waves.SINE);
    waveMap.put('2', Waves.TRIANGLE);
    waveMap.put('3', Waves.SAW);
    waveMap.put('4', Waves.SQUARE);
    waveMap.put('5', Waves.QUARTERPULSE);
    waveMap.put('6', Waves.PHASOR);
    waveMap.put('7', Waves.sawh(30));
    waveMap.put('8', Waves.squareh(30));
  }
  
  public void draw() 
  {
    if (mousePressed)
    {
      // With width 1000, mouseX 500 gives 1 + 0.5 * 88 = 45.
      note = constrain(map(mouseX, 0, width, 1, maxNote), 1, numNotes);
      if (quantize)
      {
        note = floor(note);
      }
      if (octave)
      {
        note += 12;
      }
      // Note 49 gives 440 Hz, and note 61 gives 2^1 * 440 = 880 Hz.
      freq = pow(2,((note - 49) / //piano key number to frequency, key 49 being 440 Hz
                     12)) * 440.0f;
      wave.setFrequency(freq);
      
      // The top of the window is full volume and the bottom is silent.
      float amplitude = constrain(map(mouseY, 0, height, 1, 0), 0, 1);
      wave.setAmplitude(amplitude);
    }
    // parseFloat avoids integer division: 1000 / 88.0 is about 11.36 pixels.
    noteWidth = (width / parseFloat(numNotes));
    for (int i = 0; i < numNotes; i++)
    {
      fill(stripes[i % 12]);
      // Starting at -1 and spanning height + 1 pushes the top stroke edge off screen.
      rect(i * noteWidth, -1, noteWidth, height + 1);
    }
    fill(255);
    text("Note #: " + note, 10, 20);
    text("Hz: " + freq, 10, 40);
    text("Use your mouse to play. Hold O to go up an octave. Press 1-8 to change the waveform. Press Q to toggle pitch quantization. Press R to toggle recording.",
         10, height - 10);
    if (recording)
    {
      text("RECORDING", 10, 60);
    }
  }
  
  public void mouseReleased()
  {
    // Silences the oscillator but keeps its frequency, so the Hz readout stays.
    wave.setAmplitude(0);
  }
  
  public void keyPressed()
  {
    switch(key)
    {
      case('o'):
        octave = true;
      break;
    }
  }
  
  public void keyReleased()
  {
    switch(key)
    {
      case('o'):
        octave = false;
      break;
      case('q'):
        quantize = !quantize;
      break;
      case('r'):
        {if (!recording) 
        { 
          // Each new recording reuses the same file name.
          recorder = minim.createRecorder(out, "output.wav");
          // now start the continuous recording
          recorder.beginRecord();
          recording = true;
        }
        // if the recorder is already recording
        else 
        {
          // then let's stop recording...
          recorder.endRecord();
          // and save what we've recorded.
          recorder.save();
          recording = false;
        }}
      break;
      default:
      // Only the digit keys 1 to 8 are in the map; any other key returns null and leaves the
      // waveform unchanged.
      Wavetable wavetable = waveMap.get(key);
      if (wavetable != null)
      {
        wave.setWaveform(wavetable);
      }
      break;
    }
  }
  
  public static void main(String args[]) 
  {
    // Prepends the class name so PApplet launches this sketch with any extra arguments.
    String mainArgs[] = {"RibbonSynth"};
   
    if (args != null) 
    {
      PApplet.main(concat(mainArgs, args));
    } else {
      PApplet.main(mainArgs);
    }
  }
}

/*
 * A Runnable that SynthClient.playTone starts on a new thread to play one tone of the given
 * frequency and duration. Any exception is logged and dropped instead of ending the thread with an
 * error.
 */
package unnamed;

import android.util.Log;

final class PlayToneTask implements Runnable {
	private SynthClient synth;
	private float freq;
	private int duration;
	
	PlayToneTask(SynthClient synth, float freq, int duration) {
		this.synth = synth;
		this.freq = freq;
		this.duration = duration;
	}
 	@Override
	public final void run() {
		try {
				synth.sequencer.playTone(freq,  duration);
	        } catch (Exception e) {
		        	Log.d("Nxt", "PlayTone failed: " + e.toString());
	        }
	}
}

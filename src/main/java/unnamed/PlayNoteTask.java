/*
 * A Runnable that plays the synth sequencer's current notes on its own thread, logging and
 * dropping any exception.
 */
package unnamed;

import android.util.Log;

final class PlayNoteTask implements Runnable {
		private SynthClient synth;
		
		PlayNoteTask(SynthClient synth) {
			this.synth = synth;
		}
	 	@Override
		public final void run() {
			try {
					synth.sequencer.play();
		        } catch (Exception e) {
			        	Log.d("Nxt", "PlayNote failed: " + e.toString());
		        }
		}
	}

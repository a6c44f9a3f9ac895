package unnamed;

import android.util.Log;

final class PlayNoteSequenceTask implements Runnable {
		private SynthClient synth;
		
		PlayNoteSequenceTask(SynthClient synth) {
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

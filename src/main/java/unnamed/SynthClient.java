/*
 * Builds a software synthesizer and exposes its settings to scripts. A type containing "signal"
 * sends a sine oscillator straight to playback. Any other type chains oscillator, VCF, VCA, phaser
 * and echo into a Sequencer, enabling VCF, phaser or delay when the type names them. Setters write
 * directly into these shared stage objects. playTone, playMelody and playSample stop playback and
 * run the sequencer on a new thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public class SynthClient implements IBase {
		private Playback playback;
		private ExtensionHelper oscillator;
		private Phaser phaser;
		private EchoEffect delay;
		private Vcf vcf;
		private Vca vca;
		/**
		 * Package-private so PlayNoteTask and PlayToneTask can drive it; it stays null in signal
		 * mode, so the play methods then do nothing.
		 */
		Sequencer sequencer;
		
		public SynthClient(Context context, IEvent event, String type) {
			playback = new Playback();
			oscillator = new ExtensionHelper();
			phaser = new Phaser();
			delay = new EchoEffect();
			vcf = new Vcf();
			vca = new Vca();
			Log.d("Nxt", "Creating Synth client object");
			
			// Matching is case-insensitive by substring, so "vcf+delay" enables both stages; a
			// null type throws here.
			type = type.toLowerCase();
			if (type.indexOf("signal") >= 0) {
				// The period length is 22050 divided by the frequency: 22050/440 = 50.11,
				// truncated to 50.
				oscillator.periodLength = (long)(22050.0 / 440.0);
				oscillator.waveform = Waveform.SIN;
				playback.setOscillator(oscillator);			
			} else {					
				oscillator.periodLength = (long) (22050.0 / 440.0);
				oscillator.waveform = Waveform.SIN;
				
				vcf.oscillator = oscillator;
				vcf.setAttack(1000);
				vcf.setRelease(100);
				vcf.setFrequency(0.5);
				vcf.setDecay(1000);
				vcf.setRange(1000.0);
				vcf.resonance = 0.85;
				// update() runs after resonance is set, and setVcfResonance and setVcf keep the
				// same order.
				vcf.update();
				vcf.setSustain(2.0);
				
				if (type.indexOf("vcf") >= 0) {
					// Stages the type does not name keep the bypassed value they were constructed
					// with.
					vcf.bypassed = false;
				}
				
				vca.vcf = vcf;

				vca.setAttack(1);
				vca.setRelease(100);
				vca.setSustain(0.25);
				vca.setDecay(1000);
				vca.bypassed = false;
				
				phaser.vca = vca;
				phaser.setDryWet(60.0);
				phaser.setRate(2.0);
				phaser.setStages(7);
				phaser.setFeedback(50.0);
				
				if (type.indexOf("phaser") >= 0) {
					phaser.bypassed = false;
				}
				
				delay.upstream = phaser;
				delay.setDelay(250);
				delay.setFeedback(10.0);
				
				if (type.indexOf("delay") >= 0) {
					delay.bypassed = false;
				}
				
				// The default sequence is one note, 72, with duration 1; playMelody and playSample
				// replace it.
				Note[] seq = new Note[1];
				seq[0] = new Note(72, 1);
				sequencer = new Sequencer(oscillator, vca, vcf, seq);
				
				sequencer.setDelay(delay);
				
				playback.setSequencer(sequencer);
			}
		}
		
		@Override
	    public void SetId(String id) {
	    }

		public final void start() {
			playback.start();
		}
		public final void stop() {
			playback.stop();
			}
		
		public final void setPitch(float freq) {
			// Uses the same 22050/freq rule, so 220 gives a period of 100. A freq of 0 divides to
			// infinity, which the long cast turns into Long.MAX_VALUE.
			oscillator.periodLength = (long) (22050.0 / freq);			
		}
		
		public final void setEnvelope(float fade, float vol) {
			playback.setEnvelope(fade, vol);
		}
		
		public final void setPhaser(float dryWet, float rate, int stages, float feedback) {
			// dryWet and feedback are multiplied by 100 to match the scale of the constructor's
			// values, so 0.6 becomes 60.
			phaser.setDryWet(dryWet*100);
			phaser.setRate(rate);
			phaser.setStages(stages);
			phaser.setFeedback(feedback*100);
		}

		public final void playTone(float freq, int duration) {
			if (sequencer != null) {
				// 22050/0.0 is positive infinity, and the cast gives Long.MAX_VALUE, so the
				// oscillator period is set to its largest value before playback stops.
				oscillator.periodLength = (long) (22050.0 / 0.0);
				playback.stop();
						
				// The thread is not joined, so this returns at once, and nothing waits for or
				// cancels threads from earlier calls.
				Thread thread = new Thread(new PlayToneTask(this, freq, duration));
				thread.start();
			} 
		}

		public final void setVcaEnabled(boolean enabled) {
			vca.bypassed = !enabled;
		}

		public final void setVcfEnabled(boolean enabled) {
			vcf.bypassed = !enabled;
		}

		public final void setPhaserEnabled(boolean enabled) {
			phaser.bypassed = !enabled;
		}

		public final void setDelayEnabled(boolean enabled) {
			delay.bypassed = !enabled;
		}

		public final void setSequenceTempo(float bpm) {
			// setTempo is called on the Sequencer class, not on this instance's sequencer.
			Sequencer.setTempo(bpm);
		}
		
		public final void setVcaAttack(int msec) {
			vca.setAttack(msec);
		}
		
		public final void setVcfAttack(int msec) {
			vcf.setAttack(msec);
		}
		
		public final void setVcfResonance(float level) {
			vcf.resonance = level;
			vcf.update();
		}

		public final void setVcfSustain(float level) {
			vcf.setSustain(level);
		}
		
		public final void setVcfDecay(int msec) {
			vcf.setDecay(msec);
		}

		public final void setVcfRelease(int msec) {
			vcf.setRelease(msec);
		}

		public final void setPhaserDryWet(float dryWet) {
			phaser.setDryWet(dryWet*100);
		}

		public final void setVcfDepth(float freq) {
			vcf.setFrequency( freq);
		}

		public final void setVcfCutoff(int freq) {
			vcf.setRange((double) freq);
		}

		public final void setPhaserRate(float rate) {
			phaser.setRate(rate);
		}

		public final void setPhaserRange(int stages) {
			phaser.setStages(stages);
		}

		public final void setPhaserFeedback(float feedback) {
			phaser.setFeedback(feedback*100);
		}

		public final void setVcaSustain(float level) {
			vca.setSustain(level);
		}

		public final void setDelayFeedback(float level) {
			delay.setFeedback((level*100));
		}

		public final void setVcaRelease(int msec) {
			vca.setRelease(msec);
		}

		public final void setVcaDecay(int msec) {
			vca.setDecay(msec);
		}

		public final void setDelayTime(int msec) {
			delay.setDelay(msec);
		}
		
		public final void setVca(int attack, int release, float level, int decay) {
			vca.setAttack(attack);
			vca.setRelease(release);
			vca.setSustain(level);
			vca.setDecay(decay);
		}
		
		public final void setVcf(int attack, int release, float decayLevel, int decay, int range, float resonance, float level) {
			vcf.setAttack(attack);
			vcf.setRelease(release);
			// decayLevel goes to setFrequency, the same setter that setVcfDepth uses.
			vcf.setFrequency(decayLevel);
			vcf.setDecay(decay);
			vcf.setRange((double) range);
			vcf.resonance = resonance;
			vcf.update();
			vcf.setSustain(level);
		}

		/**
		 * Checks substrings in the order square, saw, white, so "sawsquare" picks square; anything
		 * else, including empty text, falls back to sine.
		 */
		public final void setWaveform(String type) {
			type = type.toLowerCase();
			if (type.indexOf("square") >= 0) {
				oscillator.waveform = Waveform.SQU;
			} else if (type.indexOf("saw") >= 0) {
				oscillator.waveform = Waveform.SAW;
			} else if (type.indexOf("white") >= 0) {
				oscillator.waveform = Waveform.WHITE;
			} else {
				oscillator.waveform = Waveform.SIN;
			}
		}
		
		public final void release() {
			playback.release();
		}		

		public final void shutdown() {
			playback.shutdown();
		}

		public final void playMelody(String melody) {
			if (sequencer != null) {					
				// melody is comma-separated note:duration pairs, each parsed with parseRoundedInt;
				// for example "60:1,64:2" gives two notes. A pair without a colon throws
				// ArrayIndexOutOfBoundsException on note[1].
				String[] notes = melody.split(",");					
				Note[] seq = new Note[notes.length];
				
				for (int i = 0; i < notes.length; i += 1) {
					String[] note = notes[i].split(":");
					Log.d("Nxt", "Note:" + ScriptFileUtils.parseRoundedInt(note[0]) + " Dur:" + ScriptFileUtils.parseRoundedInt(note[1]));
					seq[i] = new Note(ScriptFileUtils.parseRoundedInt(note[0]), ScriptFileUtils.parseRoundedInt(note[1]));
				}
				sequencer.setNotes(seq);
				oscillator.periodLength = (long) (22050.0 / 0.0);
				playback.stop();
						
				Thread thread = new Thread(new PlayNoteTask(this));
				thread.start();
			} 
		}		

		public final void playSample(String note) {
			if (sequencer != null) {					
				Note[] seq = new Note[1];
				// A sample is one note with a fixed duration of 2.
				seq[0] = new Note(ScriptFileUtils.parseRoundedInt(note), 2);
				sequencer.setNotes(seq);
				oscillator.periodLength = (long) (22050.0 / 0.0);
				playback.stop();
						
				Thread thread = new Thread(new PlayNoteTask(this));
				thread.start();
			} 
		}
	}

package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public class SynthClient implements IBase {
		private Playback playback;
		private ExtensionHelper oscillator;
		private Lfo lfo;
		private EchoEffect amp;
		private Vcf vcf;
		private Filter filter;
		Sequencer sequencer;
		
		public SynthClient(Context context, IEvent event, String type) {
			playback = new Playback();
			oscillator = new ExtensionHelper();
			lfo = new Lfo();
			amp = new EchoEffect();
			vcf = new Vcf();
			filter = new Filter();
			Log.d("Nxt", "Creating Synth client object");
			
			type = type.toLowerCase();
			if (type.indexOf("signal") >= 0) {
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
				vcf.update();
				vcf.setSustain(2.0);
				
				if (type.indexOf("vcf") >= 0) {
					vcf.enabled = false;
				}
				
				filter.vcf = vcf;

				filter.setAttack(1);
				filter.setRelease(100);
				filter.setLevel(0.25);
				filter.setDecay(1000);
				filter.enabled = false;
				
				lfo.filter = filter;
				lfo.setDepth(60.0);
				lfo.setRate(2.0);
				lfo.setWaveform(7);
				lfo.setOffset(50.0);
				
				if (type.indexOf("phaser") >= 0) {
					lfo.enabled = false;
				}
				
				amp.upstream = lfo;
				amp.setDelay(250);
				amp.setFeedback(10.0);
				
				if (type.indexOf("delay") >= 0) {
					amp.enabled = false;
				}
				
				Note[] seq = new Note[1];
				seq[0] = new Note(72, 1);
				sequencer = new Sequencer(oscillator, filter, vcf, seq);
				
				sequencer.setDelay(amp);
				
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
			oscillator.periodLength = (long) (22050.0 / freq);			
		}
		
		public final void setEnvelope(float fade, float vol) {
			playback.setEnvelope(fade, vol);
		}
		
		public final void setLfo(float depth, float rate, int waveform, float offset) {
			lfo.setDepth(depth*100);
			lfo.setRate(rate);
			lfo.setWaveform(waveform);
			lfo.setOffset(offset*100);
		}

		public final void playTone(float freq, int duration) {
			if (sequencer != null) {
				oscillator.periodLength = (long) (22050.0 / 0.0);
				playback.stop();
						
				Thread thread = new Thread(new PlayToneTask(this, freq, duration));
				thread.start();
			} 
		}

		public final void setFilterEnabled(boolean bypass) {
			filter.enabled = !bypass;
		}

		public final void setVcfEnabled(boolean bypass) {
			vcf.enabled = !bypass;
		}

		public final void setLfoEnabled(boolean bypass) {
			lfo.enabled = !bypass;
		}

		public final void setDelayEnabled(boolean bypass) {
			amp.enabled = !bypass;
		}

		public final void setSequenceTempo(float bpm) {
			Sequencer.setTempo(bpm);
		}
		
		public final void setEnvelopeAttack(int msec) {
			filter.setAttack(msec);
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

		public final void setLfoDepth(float depth) {
			lfo.setDepth((depth*100));
		}

		public final void setVcfFrequency(float freq) {
			vcf.setFrequency( freq);
		}

		public final void setVcfRange(int freq) {
			vcf.setRange((double) freq);
		}

		public final void setLfoRate(float rate) {
			lfo.setRate(rate);
		}

		public final void setLfoWaveform(int waveform) {
			lfo.setWaveform(waveform);
		}

		public final void setLfoOffset(float freq) {
			lfo.setOffset((freq*100));
		}

		public final void setFilterLevel(float level) {
			filter.setLevel(level);
		}

		public final void setDelayLevel(float level) {
			amp.setFeedback((level*100));
		}

		public final void setFilterRelease(int msec) {
			filter.setRelease(msec);
		}

		public final void setFilterDecay(int msec) {
			filter.setDecay(msec);
		}

		public final void setDelayRepeat(int msec) {
			amp.setDelay(msec);
		}
		
		public final void setFilterEnvelope(int attack, int release, float level, int decay) {
			filter.setAttack(attack);
			filter.setRelease(release);
			filter.setLevel(level);
			filter.setDecay(decay);
		}
		
		public final void setFilterEnvelope(int attack, int release, float decayLevel, int decay, int range, float resonance, float level) {
			vcf.setAttack(attack);
			vcf.setRelease(release);
			vcf.setFrequency(decayLevel);
			vcf.setDecay(decay);
			vcf.setRange((double) range);
			vcf.resonance = resonance;
			vcf.update();
			vcf.setSustain(level);
		}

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
						
				Thread thread = new Thread(new PlayNoteSequenceTask(this));
				thread.start();
			} 
		}		

		public final void playSample(String note) {
			if (sequencer != null) {					
				Note[] seq = new Note[1];
				seq[0] = new Note(ScriptFileUtils.parseRoundedInt(note), 2);
				sequencer.setNotes(seq);
				oscillator.periodLength = (long) (22050.0 / 0.0);
				playback.stop();
						
				Thread thread = new Thread(new PlayNoteTask(this));
				thread.start();
			} 
		}
	}

package unnamed;

/**
 * Plays notes or a tone through the synthesizer's chain, timed in samples: at the start of each
 * note it tunes the oscillator and starts the envelopes, at its end it releases them.
 */
public final class Sequencer implements SoundSource {

	/**
	 * Shared by all sequencers. It is volatile because setTempo is not synchronized with
	 * process(), which reads it. 0.5 s is 120 bpm.
	 */
	private static volatile double beatSeconds = 0.5;
	/**
	 * index is DONE while nothing plays; process() then only passes on the chain's output.
	 */
	private static final int DONE = Integer.MAX_VALUE;

	private final ExtensionHelper oscillator;
	private final Vca vca;
	private final Vcf vcf;
	private EchoEffect delay;
	private Note[] notes;
	private double toneFrequency;
	private long toneSamples;
	private int index = DONE;
	private long remaining;
	private boolean toneMode;

	public Sequencer(ExtensionHelper oscillator, Vca vca, Vcf vcf, Note[] notes) {
		this.oscillator = oscillator;
		this.vca = vca;
		this.vcf = vcf;
		this.notes = notes;
	}

	/** The tempo in beats per minute, for every sequencer. */
	public static void setTempo(float bpm) {
		// Zero or negative tempos are ignored. Example: 120 bpm gives 60 / 120 = 0.5 s per beat.
		if (bpm > 0) beatSeconds = 60.0 / bpm;
	}

	/** The last stage of the chain, whose output this plays. */
	public final void setDelay(EchoEffect delay) { this.delay = delay; }

	public final synchronized void setNotes(Note[] notes) { this.notes = notes; }

	/**
	 * index -1 with remaining 0 makes the next process() call start the first note.
	 */
	public final synchronized void play() {
		toneMode = false;
		index = -1;
		remaining = 0;
	}

	public final synchronized void playTone(float frequency, int milliseconds) {
		toneMode = true;
		toneFrequency = frequency;
		// Counted in samples at 22050 Hz, in long so large values cannot overflow, and at least
		// one. Example: 1000 ms gives 22050 samples; 0 ms still gives 1.
		toneSamples = Math.max(1, milliseconds * 22050L / 1000);
		index = -1;
		remaining = 0;
	}

	/** Releases the sounding note and ends the tune. */
	public final synchronized void stop() {
		// Releases only if something is sounding, so stopping an idle sequencer leaves the
		// envelopes alone.
		if (index != DONE) release();
		index = DONE;
	}

	@Override
	public final synchronized int process(byte[] buffer) {
		// Notes change only at buffer boundaries, so each note lasts a whole number of buffers,
		// rounded up.
		if (remaining <= 0 && index != DONE) next();
		remaining -= buffer.length / 2;
		return delay.process(buffer);
	}

	/**
	 * Releases the previous note, then starts the next one, or ends after the last. Example: a
	 * 1-beat note at 0.5 s lasts 11025 samples.
	 */
	private void next() {
		if (index >= 0) release();
		index++;
		int count = toneMode ? 1 : notes.length;
		if (index >= count) {
			index = DONE;
			return;
		}
		double frequency = toneMode ? toneFrequency : notes[index].frequency();
		remaining = toneMode ? toneSamples : (long) (notes[index].duration * beatSeconds * 22050);
		// The period is in whole samples and at least 1. Example: 440 Hz gives 22050 / 440 = 50
		// samples.
		oscillator.periodLength = Math.max(1, (long) (22050.0 / frequency));
		vca.envelope.trigger = true;
		vcf.envelope.trigger = true;
	}

	private void release() {
		vca.envelope.releaseRequest = true;
		vcf.envelope.releaseRequest = true;
	}
}

package unnamed;

/**
 * Voltage-controlled filter: a resonant low-pass whose cutoff follows its own envelope, from
 * frequency x range Hz at rest up to (frequency + 1) x range Hz at the envelope's peak. It works
 * while bypassed is false and passes the oscillator through while bypassed is true.
 */
public final class Vcf implements SoundSource {

	public ExtensionHelper oscillator;
	public double resonance;
	public boolean bypassed = true;
	final EnvelopeGenerator envelope = new EnvelopeGenerator();
	private double frequency;
	private double range;
	/**
	 * Stays 1 until update() is first called, whatever resonance holds.
	 */
	private double damping = 1;
	private double low;
	private double band;

	public final void setAttack(int msec) { envelope.setAttackTime(msec); }

	public final void setDecay(int msec) { envelope.setDecayTime(msec); }

	public final void setSustain(double level) { envelope.setSustainLevel(level); }

	public final void setRelease(int msec) { envelope.setReleaseTime(msec); }

	/** The cutoff at rest, as a fraction of the range. */
	public final void setFrequency(double frequency) { this.frequency = frequency; }

	/** The cutoff's range in Hz. */
	public final void setRange(double range) { this.range = range; }

	/** Takes a new resonance (0 to 1) into account. */
	public final void update() {
		// Resonance 0 gives damping 2 and 0.5 gives 1. The floor of 0.05 keeps damping above zero
		// at resonance 1 or more.
		damping = Math.max(0.05, 2 * (1 - resonance));
	}

	@Override
	public final int process(byte[] buffer) {
		int bytes = oscillator.process(buffer);
		// While bypassed, the envelope does not advance and low and band keep their last values.
		if (bypassed) return bytes;
		for (int i = 0; i < bytes / 2; i++) {
			// state-variable filter; its tuning holds up to about a sixth of the sample rate
			double cutoff = Math.max(20, Math.min(3500, range * (frequency + envelope.nextLevel())));
			// Example: a cutoff of 1000 Hz gives f = 2 sin(pi * 1000 / 22050), about 0.284.
			double f = 2 * Math.sin(Math.PI * cutoff / 22050);
			// low and band carry over between calls, so the filter runs on without a break from
			// one buffer to the next.
			double high = SoundSource.sample(buffer, i) - low - damping * band;
			band += f * high;
			low += f * band;
			// Only the low-pass output is written; high and band are internal.
			SoundSource.setSample(buffer, i, low);
		}
		return bytes;
	}
}

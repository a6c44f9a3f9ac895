package unnamed;

/**
 * The synthesizer's amplifier: shapes the loudness of each note with an attack-decay-sustain-
 * release envelope. Like the other stages it works while bypassed is false and passes the
 * sound through unchanged while bypassed is true.
 */
public final class Vca implements SoundSource {

	public Vcf vcf;
	/**
	 * Starts bypassed, so a new chain passes sound through until bypassed is cleared.
	 */
	public boolean bypassed = true;
	final EnvelopeGenerator envelope = new EnvelopeGenerator();

	public final void setAttack(int msec) { envelope.setAttackTime(msec); }

	public final void setDecay(int msec) { envelope.setDecayTime(msec); }

	/** The sustain level, 0 to 1. */
	public final void setSustain(double level) { envelope.setSustainLevel(level); }

	public final void setRelease(int msec) { envelope.setReleaseTime(msec); }

	@Override
	public final int process(byte[] buffer) {
		// vcf must be set before the first call. The filter runs even while this stage is
		// bypassed.
		int bytes = vcf.process(buffer);
		if (!bypassed)
			for (int i = 0; i < bytes / 2; i++)
				SoundSource.setSample(buffer, i, SoundSource.sample(buffer, i) * envelope.nextLevel());
		return bytes;
	}
}

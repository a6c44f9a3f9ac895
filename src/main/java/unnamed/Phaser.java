package unnamed;

/**
 * The synthesizer's phaser: a chain of all-pass stages whose corner frequency a low-frequency
 * oscillator sweeps between 200 Hz and 2 kHz, mixed with the dry sound. The dry/wet value is the wet share
 * (0 to 100), feedback 0 to 100, and the stages number 1 to 12. It works
 * while bypassed is false and passes the sound through while bypassed is true.
 */
public final class Phaser implements SoundSource {

	public Vca vca;
	/**
	 * Starts bypassed, so sound passes through unchanged until bypassed is set to false.
	 */
	public boolean bypassed = true;
	private double depth;
	private double rate;
	private double feedback;
	private int stages = 1;
	private double phase;
	private double last;
	private final double[] in = new double[12];
	private final double[] out = new double[12];

	/**
	 * 0 to 100 becomes 0 to 1: 50 mixes dry and wet equally.
	 */
	public final void setDryWet(double depth) { this.depth = Math.max(0, Math.min(100, depth)) / 100; }

	/** The sweep rate in Hz. */
	public final void setRate(double rate) { this.rate = rate; }

	public final void setStages(int stages) { this.stages = Math.max(1, Math.min(12, stages)); }

	/**
	 * Clamped at 95 so the feedback loop gain stays below 1: 120 becomes 0.95.
	 */
	public final void setFeedback(double feedback) { this.feedback = Math.max(0, Math.min(95, feedback)) / 100; }

	@Override
	public final int process(byte[] buffer) {
		// vca must be set before the first call. Its output fills the buffer even while bypassed.
		int bytes = vca.process(buffer);
		if (bypassed) return bytes;
		// 16-bit samples, two bytes each.
		for (int i = 0; i < bytes / 2; i++) {
			// Phase counts sweep cycles at 22050 samples per second, so a rate of 1 Hz takes 22050
			// samples per sweep.
			phase += rate / 22050;
			if (phase >= 1) phase -= 1;
			// The exponent runs from 0 to 1, so the corner moves from 200 Hz (sine -1) to 2000 Hz
			// (sine 1), about 632 Hz at mid-sweep.
			double corner = 200 * Math.pow(10, 0.5 + 0.5 * Math.sin(2 * Math.PI * phase));
			double w = Math.tan(Math.PI * corner / 22050);
			// First-order all-pass coefficient. At 632 Hz, w is about 0.0903 and a is about
			// -0.834.
			double a = (w - 1) / (w + 1);
			double dry = SoundSource.sample(buffer, i);
			double x = dry + feedback * last;
			for (int s = 0; s < stages; s++) {
				// y = a·x + previous x − a·previous y, with each stage's history kept in in[s] and
				// out[s].
				double y = a * x + in[s] - a * out[s];
				in[s] = x;
				out[s] = y;
				x = y;
			}
			// The last stage's output is fed back into the next sample's input.
			last = x;
			SoundSource.setSample(buffer, i, (1 - depth) * dry + depth * x);
		}
		return bytes;
	}
}

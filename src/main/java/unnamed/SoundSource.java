package unnamed;

/**
 * A stage of the synthesizer: fills the buffer with 64 16-bit samples at 22050 Hz
 * (high byte first) and returns the number of bytes written (128).
 */
public interface SoundSource {

	int process(byte[] buffer);

	/** The i-th sample of a buffer, from -1 to 1. */
	static double sample(byte[] buffer, int i) {
		// The cast to short restores the sign; dividing by 32768 maps -32768 to exactly -1.
		return (short) ((buffer[2 * i] << 8) | (buffer[2 * i + 1] & 0xFF)) / 32768.0;
	}

	/** Stores a sample from -1 to 1, clipped. */
	static void setSample(byte[] buffer, int i, double value) {
		// Clipped before scaling, so 1 becomes 32767 and can never wrap to a negative short.
		short s = (short) Math.round(Math.max(-1, Math.min(1, value)) * 32767);
		buffer[2 * i] = (byte) (s >> 8);
		buffer[2 * i + 1] = (byte) s;
	}
}

package unnamed;

/**
 * A stage of the synthesizer: fills the buffer with 64 16-bit samples at 22050 Hz
 * (high byte first) and returns the number of bytes written (128).
 */
public interface SoundSource {

	int process(byte[] buffer);
}

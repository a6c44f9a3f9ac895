package unnamed;

/**
 * The oscillator's wave shapes: sine, square, sawtooth and white noise.
 */
public enum Waveform {
	/**
	 * The ordinals follow this order, 0 to 3; reordering the constants changes them.
	 */
	SIN, SQU, SAW, WHITE
}

package unnamed;

/**
 * The stages of an attack-decay-sustain-release envelope.
 */
public enum EnvelopeState {
	/**
	 * Declared in the order an envelope passes through its stages.
	 */
	STATE_IDLE, STATE_ATTACK, STATE_DECAY, STATE_SUSTAIN, STATE_RELEASE
}

package unnamed;

/**
 * A watch sensor could not be registered.
 */
public final class SensorException extends Exception {

	/**
	 * Thrown by register() when no listener has been set.
	 */
	public SensorException(String message) {
		super(message);
	}
}

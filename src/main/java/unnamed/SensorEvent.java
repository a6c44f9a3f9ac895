package unnamed;

/**
 * A reading of a watch sensor.
 */
public final class SensorEvent {

	public final float[] values;

	/**
	 * The array is kept as given, not copied; it is null when the intent had no values extra.
	 */
	public SensorEvent(float[] values) {
		this.values = values;
	}
}

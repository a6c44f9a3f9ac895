package unnamed;

/**
 * Receives a watch sensor's readings.
 */
public interface SensorListener {

	/**
	 * Called on the main thread, once for each reading of the sensor's type.
	 */
	void onSensorEvent(SensorEvent event);
}

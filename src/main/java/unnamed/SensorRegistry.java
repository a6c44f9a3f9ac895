package unnamed;

import android.content.Context;

/**
 * The sensors of the watch that a host app drives.
 */
public final class SensorRegistry {

	private final Context context;
	private final String hostPackage;

	public SensorRegistry(Context context, String hostPackage) {
		this.context = context;
		this.hostPackage = hostPackage;
	}

	/** The sensor of that type ("Accelerometer", "MagneticField", "Light"). */
	public Sensor getSensor(String type, String options) {
		// Each call makes a new, unregistered Sensor, so two calls for one type give two separate
		// sensors, each with its own receiver.
		return new Sensor(context, hostPackage, type);
	}
}

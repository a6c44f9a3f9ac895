package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A sensor of the watch. register() asks the host app to send the sensor's readings, which
 * arrive as SENSOR_DATA broadcasts, and hands each to the listener; unregister() stops them.
 */
public final class Sensor {

	static final String REGISTER = "com.sonyericsson.extras.aef.sensor.REGISTER_LISTENER";
	static final String UNREGISTER = "com.sonyericsson.extras.aef.sensor.UNREGISTER_LISTENER";
	static final String DATA = "com.sonyericsson.extras.aef.sensor.SENSOR_DATA";

	public SensorListener listener;
	/** How often readings come (the host's rate code). */
	public int rate;
	/** The host's mode code for the readings. */
	public int mode;
	private final Context context;
	private final String hostPackage;
	private final String type;
	private BroadcastReceiver receiver;

	Sensor(Context context, String hostPackage, String type) {
		this.context = context;
		this.hostPackage = hostPackage;
		this.type = type;
	}

	/**
	 * Throws if no listener is set. It calls unregister() first, so registering twice leaves one
	 * receiver and one host request, never two.
	 */
	public void register() throws SensorException {
		if (listener == null) throw new SensorException("No listener for the " + type + " sensor");
		unregister();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Every Sensor listens for the same DATA action, so readings of other sensor types
				// are dropped here.
				if (type.equals(intent.getStringExtra("sensor_type")))
					listener.onSensorEvent(new SensorEvent(intent.getFloatArrayExtra("values")));
			}
		};
		// The receiver is registered before the request goes out, so it is in place when the first
		// readings arrive.
		context.registerReceiver(receiver, new IntentFilter(DATA));
		context.sendBroadcast(request(REGISTER).putExtra("rate", rate).putExtra("mode", mode));
	}

	public void unregister() {
		// Does nothing when not registered, so a second call, or one before register(), sends no
		// request.
		if (receiver == null) return;
		context.unregisterReceiver(receiver);
		receiver = null;
		context.sendBroadcast(request(UNREGISTER));
	}

	/**
	 * Every request goes only to the host package and names the sensor type and this app's
	 * package.
	 */
	private Intent request(String action) {
		return new Intent(action).setPackage(hostPackage).putExtra("sensor_type", type)
				.putExtra("aea_package_name", context.getPackageName());
	}
}

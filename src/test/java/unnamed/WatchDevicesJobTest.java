/*
 * Checks broadcasts between the app and watch host apps. A watch sensor registers with the host by
 * a broadcast and takes its readings from data broadcasts, and a Pebble message starts the
 * activity it names. Each broadcast is delivered by idling the main looper.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Watch sensors and the Pebble watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchDevicesJobTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aWatchSensorsReadingsReachItsListenerUntilUnregistered() throws Exception {
		final List<float[]> readings = new ArrayList<float[]>();
		Sensor accelerometer = new SensorRegistry(app, SonyHostStandIn.HOST).getSensor("Accelerometer", null);
		accelerometer.listener = event -> readings.add(event.values);
		accelerometer.register();
		// The first broadcast sent is the registration, addressed to the host's package.
		Intent registered = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(SonyHostStandIn.HOST, registered.getPackage());

		// The data broadcast names the sensor type and carries its values.
		Intent data = new Intent("com.sonyericsson.extras.aef.sensor.SENSOR_DATA").putExtra("sensor_type", "Accelerometer")
				.putExtra("values", new float[] { 1, 2, 9.8f });
		app.sendBroadcast(data);
		shadowOf(app.getMainLooper()).idle();
		accelerometer.unregister();
		// Sent again after unregister, the same data must not reach the listener, so exactly one
		// reading is kept.
		app.sendBroadcast(data);
		shadowOf(app.getMainLooper()).idle();
		assertEquals(1, readings.size());
		assertArrayEquals(new float[] { 1, 2, 9.8f }, readings.get(0), 0);
	}

	@Test
	public void aPebbleMessageStartsTheAppItNames() {
		// The message list gives a start command, the class to start and one more value.
		Intent message = new Intent("com.getpebble.action.app.RECEIVE").putExtra("msg_data",
				"[{\"value\":\"androidscript-startapp\"},{\"value\":\"com.lanrino.ioioscript.NewActivity\"},"
						+ "{\"value\":\"Hello\"}]");
		app.sendBroadcast(message);
		shadowOf(app.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.lanrino.ioioscript.NewActivity", started.getComponent().getClassName());
	}
}

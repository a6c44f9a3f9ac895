/*
 * Feeds fake sensor events through Robolectric's SensorManager shadow into a SensorHelper and
 * reads what it reports through RecordingEvents. helperFor adds the sensor to the manager before
 * the helper is made, so the helper can find it. start registers for events and stop ends the
 * registration. Each reported call carries x, y, z and the time in milliseconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The Sns job: sensor readings reach the script's callback, past the threshold only. */
@RunWith(RobolectricTestRunner.class)
public class SensorJobTest {

	private final SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
	private final RecordingEvents events = new RecordingEvents();

	/** Puts the sensor on the phone and makes the helper a script makes for it. */
	private SensorHelper helperFor(Sensor sensor, String name, String event) {
		shadowOf(manager).addSensor(sensor);
		SensorHelper helper = new SensorHelper(RuntimeEnvironment.getApplication(), events, name, "fast");
		helper.setEventName(event);
		return helper;
	}

	@Test
	public void accelerometerEventsPastTheThresholdReachTheCallback() throws Exception {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorHelper sensor = helperFor(accelerometer, "Accelerometer", "OnAcc");
		// With a threshold of 0.5, the second event is dropped because its x moved by only 0.1.
		// The third is reported because its z moved by 1.
		sensor.setThreshold(0.5f);
		sensor.start();
		shadowOf(manager).sendSensorEventToListeners(event(accelerometer, 1, 2, 3, 5000000));
		shadowOf(manager).sendSensorEventToListeners(event(accelerometer, 1.1f, 2, 3, 6000000));
		shadowOf(manager).sendSensorEventToListeners(event(accelerometer, 1, 2, 4, 7000000));

		// x is turned for the accelerometer; the timestamp comes in milliseconds
		assertEquals("OnAcc(-1.0,2.0,3.0,5)", events.next());
		// Only two reports are expected, and their timestamps of 5000000 ns and 7000000 ns come
		// out as 5 and 7.
		assertEquals("OnAcc(-1.0,2.0,4.0,7)", events.next());
		sensor.stop();
	}

	@Test
	public void aLightSensorsOneValueReachesTheCallback() throws Exception {
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		SensorHelper sensor = helperFor(light, "Light", "OnLight");
		sensor.start();
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light)
				.setValues(new float[] { 120 }).setTimestamp(5000000).build());
		// A light sensor gives a single value, so y and z are reported as 0.0.
		assertEquals("OnLight(120.0,0.0,0.0,5)", events.next());
		sensor.stop();
	}

	/**
	 * Timestamps are given in nanoseconds, as SensorEvent keeps them.
	 */
	private static SensorEvent event(Sensor sensor, float x, float y, float z, long nanos) {
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z })
				.setTimestamp(nanos).build();
	}
}

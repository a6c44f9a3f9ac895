package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Nxt job: motor commands reach the brick as NXT direct commands, sensors read its reply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothPeerStandIn.class)
public class NxtJobTest {

	@Test
	public void driveSendsAnOutputStateAndSensorsReadTheBricksReply() throws Exception {
		BluetoothPeerStandIn.pair("NXT", "00:16:53:00:00:01");
		NxtBrickStandIn brick = new NxtBrickStandIn();
		RecordingEvents events = new RecordingEvents();

		NxtRemote nxt = new NxtRemote(RuntimeEnvironment.getApplication(), events);
		nxt.setOnConnect("OnNxt");
		// connect returns true and also reports through the connect callback.
		assertTrue(nxt.connect("NXT"));
		assertEquals("OnNxt(true)", events.next());

		// With invert on, the power is negated: 75 goes out as -75.
		nxt.setInvert(true);
		nxt.drive("B", 75, 360, "");
		// SET_OUTPUT_STATE, no reply: port B, power -75 (inverted), motor on + brake + regulated,
		// speed regulation, turn 0, running, tacho limit 360
		assertArrayEquals(new byte[] { (byte) 0x80, 0x04, 1, -75, 7, 1, 0, 0x20, 0x68, 0x01, 0, 0 }, brick.next(5000));

		// Sensor ports count from 1 here and from 0 on the brick: sensor 1 is brick port 0.
		brick.setSensorValue(0, 1);
		assertEquals(1, nxt.readTouchSensor(1));
		// SET_INPUT_MODE port 1 as a touch sensor in boolean mode, then GET_INPUT_VALUES
		assertArrayEquals(new byte[] { (byte) 0x80, 0x05, 0, 0x01, 0x20 }, brick.next(5000));
		// 0x00 asks the brick for a reply, unlike the 0x80 commands before it.
		assertArrayEquals(new byte[] { 0x00, 0x07, 0 }, brick.next(5000));

		// Sensor 3 is brick port 2, whose value 5 comes back as "red".
		brick.setSensorValue(2, 5);
		assertEquals("red", NxtRemote.toColorName(nxt.readColorSensor(3, "")));
		assertTrue(nxt.isMotorIdle("B"));
		nxt.disconnect();
	}
}

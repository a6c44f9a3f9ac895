/*
 * Tests BluetoothBridge against BluetoothPeerStandIn, a Robolectric shadow that holds paired
 * devices and both byte streams of a connection. RecordingEvents queues the events the bridge
 * raises as script call strings, and each check takes the next string with events.next(). The
 * escaped quotes in the expected strings are part of those strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Bts job: connect to a paired device by name and split what it sends as configured. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothPeerStandIn.class)
public class BluetoothSerialJobTest {

	private RecordingEvents events = new RecordingEvents();

	@Before
	public void pairDevice() {
		// Each test starts with one device paired under the name robot.
		BluetoothPeerStandIn.pair("robot", "00:11:22:33:44:55");
	}

	/**
	 * Connects by name and checks that the connect callback reported success with the bridge's id;
	 * each test then sets its own way of splitting data.
	 */
	private BluetoothBridge connect(String mode) throws Exception {
		BluetoothBridge bts = new BluetoothBridge(RuntimeEnvironment.getApplication(), events, mode);
		bts.setId("bt1");
		bts.setOnConnect("OnBtCon");
		bts.setOnData("OnBtData");
		bts.connect("robot", 1);
		assertEquals("OnBtCon(true,_map[\\\"bt1\\\"])", events.next());
		return bts;
	}

	@Test
	public void textIsSplitAtTheEndMarker() throws Exception {
		BluetoothBridge bts = connect("text");
		bts.configureMarkers("end", "\n", "");
		// With a newline as end marker, two lines arriving in one write must become two events,
		// with the markers stripped.
		BluetoothPeerStandIn.toApp().write("ab\ncd\n".getBytes());
		assertEquals("OnBtData(\\\"ab\\\")", events.next());
		assertEquals("OnBtData(\\\"cd\\\")", events.next());

		bts.write("go");
		byte[] sent = new byte[2];
		BluetoothPeerStandIn.fromApp().readFully(sent);
		assertEquals("go", new String(sent));
		bts.disconnect();
	}

	@Test
	public void aDeviceNameThatIsNotPairedFailsToConnect() throws Exception {
		BluetoothBridge bts = new BluetoothBridge(RuntimeEnvironment.getApplication(), events, "text");
		bts.setId("bt1");
		bts.setOnConnect("OnBtCon");
		// The name matches no paired device, so the connect callback must report false.
		bts.connect("nobody", 1);
		assertEquals("OnBtCon(false,_map[\\\"bt1\\\"])", events.next());
	}

	@Test
	public void numbersAreSplitIntoBlocksOfTheConfiguredSize() throws Exception {
		BluetoothBridge bts = connect("int");
		bts.configureMarkers("size", "3", "");
		// Six bytes in blocks of 3 give two events. In int mode each byte is shown as lower-case
		// hex with 0x, so 200 appears as 0xc8.
		BluetoothPeerStandIn.toApp().write(new byte[] { 1, 2, 3, (byte) 200, 0x41, 0x42 });
		assertEquals("OnBtData([0x01,0x02,0x03])", events.next());
		assertEquals("OnBtData([0xc8,0x41,0x42])", events.next());
		bts.disconnect();

		bts = connect("hex");
		bts.configureMarkers("size", "2", "");
		// In hex mode a block of 2 becomes one quoted string of upper-case pairs joined by a
		// comma, so 200 and 1 give C8,01.
		BluetoothPeerStandIn.toApp().write(new byte[] { (byte) 200, 1 });
		assertEquals("OnBtData(\\\"C8,01\\\")", events.next());
		bts.disconnect();
	}
}

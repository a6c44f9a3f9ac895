/*
 * Connects IoioManager to IoioBoardStandIn over the socket connection and checks, pin type by pin
 * type, that each opened pin's commands reach the board. IoioManager reports events through
 * RecordingEvents. Each board.waitFor call returns the next message of the given type, or null if
 * none arrives within the timeout. The manager and board are closed in finally, even when an
 * assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ioio.lib.util.IOIOConnectionRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IOIO jobs (IOI, IDO, IPW, IAI, IUA): the board connects and the pins' commands reach it. */
@RunWith(RobolectricTestRunner.class)
public class IoioJobTest {

	@Test
	public void boardConnectsAndDigitalOutputPwmAnalogInputAndUartReachIt() throws Exception {
		// IOIOLibAndroid's helper registers the socket connection when the main activity starts
		IOIOConnectionRegistry.addBootstraps(new String[] { "ioio.lib.impl.SocketIOIOConnectionBootstrap" });
		IoioBoardStandIn board = new IoioBoardStandIn();
		RecordingEvents events = new RecordingEvents();
		IoioManager ioio = new IoioManager(events, "");
		ioio.setConnectedCallback("OnConnect");
		try {
			// The connected callback is awaited before any pin is opened, and the manager must
			// then report itself connected.
			assertEquals("OnConnect()", events.next());
			assertTrue(ioio.isConnected());

			DigitalOutput led = (DigitalOutput) ioio.openDigitalOutput(3, false, "");
			assertArrayEquals(new byte[] { 0x03, 3 << 2 }, board.waitFor(0x03, 5000));
			led.write(true);
			assertArrayEquals(new byte[] { 0x04, (3 << 2) | 1 }, board.waitFor(0x04, 5000));

			PwmOutput pwm = (PwmOutput) ioio.openPwmOutput(5, 1000, "");
			// The second byte of the 0x08 message carries the pin number, 5.
			assertEquals(5, board.waitFor(0x08, 5000)[1]);
			pwm.setDutyCycle(0.5f);
			assertNotNull(board.waitFor(0x09, 5000));

			AnalogInput ain = (AnalogInput) ioio.openAnalogInput(35);
			assertEquals(512 / 1023f, ain.read(), 1e-6);               // the board samples the pin at half scale

			UartPort uart = (UartPort) ioio.openUart(6, 7, 9600, "none", 1, "text");
			assertNotNull(board.waitFor(0x0D, 5000));
			uart.write("hi");
			String sent = "";
			// UART bytes may arrive split over several 0x0E messages. The text after each
			// message's two leading bytes is collected until two characters have arrived or
			// waitFor gives null.
			for (byte[] data; sent.length() < 2 && (data = board.waitFor(0x0E, 5000)) != null;)
				sent += new String(data, 2, data.length - 2);
			assertEquals("hi", sent);
		} finally {
			ioio.close();
			board.close();
		}
	}
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Usb job: a CDC serial device gets the line settings, the script's text, and answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { UsbDeviceStandIn.Manager.class, UsbDeviceStandIn.Connection.class })
public class UsbSerialJobTest {

	@Test
	public void serialDataGoesOutAndComesBackToTheScript() throws Exception {
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService("usb");
		UsbDeviceStandIn.attach(manager);
		RecordingEvents events = new RecordingEvents();

		UsbSerial serial = new UsbSerial(RuntimeEnvironment.getApplication(), events, 9600, 0, 0, 0);
		serial.setCallbackName("OnUsb");
		// 9600 baud little-endian, 1 stop bit, no parity, 8 data bits (zeros pick the defaults)
		assertArrayEquals(new byte[] { (byte) 0x80, 0x25, 0, 0, 0, 0, 8 }, UsbDeviceStandIn.lineCoding());

		serial.sendData("hi");
		// Takes the two bytes the device received and compares them with the text sent.
		assertArrayEquals("hi".getBytes(), UsbDeviceStandIn.read(2));

		UsbDeviceStandIn.send("ok".getBytes());
		// The received bytes reach the callback as one quoted string with escaped quotes.
		assertEquals("OnUsb(\\\"ok\\\")", events.next());
		serial.stopIoManager();
	}

	@org.junit.Rule
	public org.junit.rules.TemporaryFolder folder = new org.junit.rules.TemporaryFolder();

	@Test
	public void aScriptWritesToAndHearsFromAUsbDevice() throws Exception {
		UsbDeviceStandIn.attach((UsbManager) RuntimeEnvironment.getApplication().getSystemService("usb"));
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateUSBSerial(9600, 8, 1, 0);"
				+ " c.SetOnReceive('On'); c.Write('AT');");
		assertArrayEquals("AT".getBytes(), UsbDeviceStandIn.read(2));
		// Newlines, quotes and a backslash check that the text reaches the script unchanged.
		String text = "T=21\nsaid \"hi\" \\ T=22\n";
		UsbDeviceStandIn.send(text.getBytes());
		// Data may arrive in several chunks, each pushed into r by On. The loop polls up to 100
		// times, 20 ms each, until the joined chunks match.
		for (int i = 0; i < 100 && !text.equals(app.eval("r.join('')")); i++) ScriptHarness.idle(20);
		assertEquals(text, app.eval("r.join('')"));
		app.eval("c.Stop()");
	}

	@Test
	public void aScriptIsToldWhenNoUsbSerialDeviceIsAttached() throws Exception {
		// No device is attached in this test, so CreateUSBSerial reports its failure through the
		// callback given to SetOnError.
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "app.SetOnError('On'); c = app.CreateUSBSerial();");
		org.junit.Assert.assertTrue(app.eval("r.join()"), app.eval("r.join()").contains("USB serial driver not found"));
	}
}

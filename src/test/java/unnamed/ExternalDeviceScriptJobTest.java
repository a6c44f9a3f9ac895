package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Scripts driving an IOIO board, a Bluetooth serial device, an NXT brick, the store and zips. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothPeerStandIn.class)
public class ExternalDeviceScriptJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aScriptSwitchesAnIoioPin() throws Exception {
		IoioBoardStandIn board = new IoioBoardStandIn();
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateIOIO(''); c.SetOnConnect('OnIoio');\n}\n"
				+ "function OnIoio() { var led = c.CreateDigitalOutput(7, false, ''); led.Write(true);");
		// Opening pin 7 sends a message of type 0x03 carrying 7 << 2, that is 28. Write(true) then
		// sends type 0x04 carrying 28 | 1, that is 29.
		assertArrayEquals(new byte[] { 0x03, 7 << 2 }, ScriptHarness.whileIdling(() -> board.waitFor(0x03, 10000)));
		assertArrayEquals(new byte[] { 0x04, (7 << 2) | 1 }, ScriptHarness.whileIdling(() -> board.waitFor(0x04, 10000)));
		app.eval("c.Release()");
		board.close();
	}

	@Test
	public void aScriptReadsLinesFromABluetoothDevice() throws Exception {
		BluetoothPeerStandIn.pair("robot", "00:11:22:33:44:55");
		// The Java text '\\n' becomes the JavaScript escape \n, so lines split on a newline and
		// 'hello\n' reaches the script as 'hello'.
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateBluetoothSerial('text');"
				+ " c.SetOnReceive('On'); c.SetSplitMode('End', '\\n'); c.Connect('robot');");
		ScriptHarness.whileIdling(() -> { BluetoothPeerStandIn.awaitSocket(); return null; });
		BluetoothPeerStandIn.toApp().write("hello\n".getBytes());
		for (int i = 0; i < 100 && app.eval("r.length").equals("0"); i++) ScriptHarness.idle(20);
		assertEquals("hello", app.eval("r.join()"));
	}

	@Test
	public void aBluetoothConnectToAnUnpairedNameReportsFailure() throws Exception {
		BluetoothPeerStandIn.pair("robot", "00:11:22:33:44:55");
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateBluetoothSerial('text');"
				+ " c.SetOnConnect('On'); c.Connect('ghost');");
		for (int i = 0; i < 100 && app.eval("r.length").equals("0"); i++) ScriptHarness.idle(20);
		// Connecting to 'ghost', a name that was never paired, must call the connect callback with
		// false.
		assertEquals("false", app.eval("r.join()"));
	}

	@Test
	public void aScriptDrivesAnNxtMotor() throws Exception {
		BluetoothPeerStandIn.pair("NXT", "00:16:53:00:00:01");
		NxtBrickStandIn brick = new NxtBrickStandIn();
		ScriptHarness.onStart(folder.getRoot(), "c = app.CreateNxtRemote(); c.Connect('NXT'); c.Drive('A', 50, 0, '');");
		// The brick is paired under the name 'NXT', so Connect('NXT') can find it. Its first
		// command is awaited for up to ten seconds.
		byte[] command = ScriptHarness.whileIdling(() -> brick.next(10000));
		assertEquals(0x04, command[1]); // SET_OUTPUT_STATE
		assertEquals(0, command[2]); // motor A
		// Byte 3 carries Drive's second argument, 50, unchanged.
		assertEquals(50, command[3]);
	}

	@Test
	public void theStoreAnswersAScriptAsForAnUnpaidUser() throws Exception {
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreatePlayStore(); c.GetPurchases('On');");
		ScriptHarness.idle(300);
		// After 300 ms nothing has been pushed into r, which is the answer expected for a user
		// with no purchases.
		assertEquals("0", app.eval("r.length"));
	}

	@Test
	public void aScriptZipsAndListsFiles() throws Exception {
		String zip = new File(folder.getRoot(), "notes.zip").getPath();
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateZipUtil('');"
				+ " c.Create('" + zip + "'); c.AddText('a.txt', 'hello'); c.Close();"
				+ " var z = app.CreateZipUtil(''); z.Open('" + zip + "'); r.push(z.List('')); z.Close();");
		// The first util writes a.txt into the archive and closes it, and the second reopens the
		// file. List('') returns the single entry's name.
		assertEquals("a.txt", app.eval("r.join()"));
	}
}

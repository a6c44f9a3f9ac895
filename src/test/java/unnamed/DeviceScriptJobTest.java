/*
 * Runs short scripts that reach device services and checks each effect against a real local peer
 * or a Robolectric shadow. The peers are a loopback TCP server and a local HTTP server for
 * downloads, and the shadows cover SmsManager and SensorManager. Results the script collects in
 * its array r are read back with app.eval. Blocking socket calls go through
 * ScriptHarness.whileIdling, and asynchronous callbacks are awaited by idling in bounded loops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.SmsManager;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Scripts using the phone's features: crypto, the net client, SMS, sensors and downloads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScriptJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ScriptHarness run(String onStart) throws Exception {
		return ScriptHarness.onStart(folder.getRoot(), onStart);
	}

	@Test
	public void aScriptEncryptsDecryptsAndHashes() throws Exception {
		ScriptHarness app = run("c = app.CreateCrypt(''); var s = c.Encrypt('secret text', 'key');"
				+ " r.push(c.Decrypt(s, 'key'), c.Hash('abc', 'MD5').trim());");
		// Encrypt and Decrypt with the same key give back the text. Hash('abc', 'MD5') must match
		// CryptoHelper's own default digest of 'abc'.
		assertEquals("secret text,kAFQmDzST7DWlj99KOF/cg==", app.eval("r.join()"));
	}

	@Test
	public void aScriptTalksTcpWithAServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The embedded newline and brace end the start code's block, so the connect handler OnCon
		// can be declared as a function after it.
		ScriptHarness app = run("c = app.CreateNetClient('TCP'); c.SetOnConnect('OnCon');"
				+ " c.Connect('127.0.0.1', " + server.getLocalPort() + ");\n}\nfunction OnCon(ok) { c.SendText('ping', 'UTF-8');");
		Socket peer = ScriptHarness.whileIdling(() -> server.accept());
		DataInputStream in = new DataInputStream(peer.getInputStream());
		byte[] header = new byte[4];
		ScriptHarness.whileIdling(() -> { in.readFully(header); return null; });
		// Only the header's first byte is read as the length, which is enough for the four bytes
		// of 'ping'.
		byte[] text = new byte[header[0]];
		in.readFully(text);
		assertEquals("ping", new String(text, "UTF-8"));
		peer.close();
		server.close();
	}

	@Test
	public void aScriptSendsAnSms() throws Exception {
		run("c = app.CreateSMS(); c.SetOnStatus('On'); c.Send('+31612345678', 'On my way');");
		SmsManager sms = SmsManager.getDefault();
		assertEquals("On my way", shadowOf(sms).getLastSentTextMessageParams().getText());
	}

	@Test
	public void aScriptReadsTheAccelerometer() throws Exception {
		// The accelerometer is registered with the shadowed SensorManager before the script
		// starts, so c.Start can find it.
		SensorManager manager = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService("sensor");
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).addSensor(accelerometer);
		ScriptHarness app = run("c = app.CreateSensor('Accelerometer', 'Fast'); c.SetOnChange('OnAcc'); c.Start();\n}\n"
				+ "function OnAcc(x, y, z) { r.push(x + '/' + y + '/' + z);");
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 1, 2, 3 }).setTimestamp(1000000).build());
		ScriptHarness.idle(100);
		// The script receives x negated and y and z unchanged, so values 1, 2, 3 arrive as -1/2/3.
		assertEquals("-1/2/3", app.eval("r.join()"));
	}

	@Test
	public void aScriptDownloadsAFileAndIsToldWhenItIsDone() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/song.mp3", exchange -> {
			byte[] body = "tune".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		File target = new File(folder.getRoot(), "music");
		target.mkdirs();
		ScriptHarness app = run("c = app.CreateDownloader(); c.SetOnComplete('OnDone');"
				+ " c.Download('http://127.0.0.1:" + http.getAddress().getPort() + "/song.mp3', '" + target.getPath() + "');\n}\n"
				+ "function OnDone() { r.push('done', c.IsComplete());");
		// Polls up to 200 times at 20 ms, about four seconds, until OnDone has pushed into r.
		for (int i = 0; i < 200 && app.eval("r.length").equals("0"); i++) ScriptHarness.idle(20);
		assertEquals("done,true", app.eval("r.join()"));
		assertEquals("tune", new String(Files.readAllBytes(new File(target, "song.mp3").toPath())));

		// The server has only the /song.mp3 context, so this second download gets a 404 response.
		app.eval("c.Download('http://127.0.0.1:" + http.getAddress().getPort() + "/missing.mp3', '" + target.getPath() + "')");
		for (int i = 0; i < 200 && !ShadowToast.getTextOfLatestToast().startsWith("Download error"); i++) ScriptHarness.idle(20);
		http.stop(0);
		// The failure is shown as a toast carrying the server's status line. OnDone is not called
		// again, and IsComplete turns false.
		assertEquals("Download error: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
		assertEquals("done,true|false", app.eval("r.join() + '|' + c.IsComplete()"));
	}
}

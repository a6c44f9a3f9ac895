/*
 * Tests how a script starts the app's own background service and binds to outside plug-in
 * services. Robolectric's application shadow stands in for the other side of each binding. Reply
 * callbacks in the script are read back through eval. Messages that a bound service receives are
 * caught by a main-looper Handler wrapped in a Messenger.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.lanrino.ioioscript.MyService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The background service, plug-in services and plug-ins, as a script starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theBackgroundServiceStartsAndAMissingPluginServiceIsReported() throws Exception {
		// Declaring this action unbindable makes binding to it fail, so CreateService must hand
		// the failure text below to the script's callback.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareActionUnbindable("com.example.weather.start");
		ScriptHarness app = new ScriptHarness(folder.getRoot(), "var reply;\n"
				+ "function OnStart() { app.StartService(); app.CreateService('com.example.weather', 'OnWeather'); }\n"
				+ "function OnWeather(msg) { reply = msg; }");
		// StartService must start MyService by its explicit component.
		Intent started = shadowOf(app.activity.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		assertEquals("Failed to bind with Service com.example.weather", app.eval("reply"));
	}

	@Test
	public void aPluginServiceGetsTheScriptsParametersWithTheirTypes() throws Exception {
		java.util.List<android.os.Bundle> received = new java.util.ArrayList<android.os.Bundle>();
		// This Messenger's binder is what the binding returns, so each Message the script's
		// service object sends lands in received, on the main looper.
		android.os.Messenger service = new android.os.Messenger(new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				received.add(msg.getData());
			}
		});
		// Maps the start-action intent, limited to the plug-in's package, to a component and this
		// binder, so the binding succeeds and OnReady runs.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.example.weather.start").setPackage("com.example.weather"),
				new android.content.ComponentName("com.example.weather", "Weather"), service.getBinder());
		new ScriptHarness(folder.getRoot(), "var svc;\n"
				+ "function OnStart() { svc = app.CreateService('com.example.weather', 'OnReady'); }\n"
				+ "function OnReady() { svc.Send('GetWeather', 'Amsterdam', 3); }");
		// Only the latest message is checked. It carries the command as a string under cmd, the
		// first parameter as a string under p1, and the number 3 as a float under p2.
		android.os.Bundle sent = received.get(received.size() - 1);
		assertEquals("GetWeather Amsterdam 3.0", sent.getString("cmd") + " " + sent.getString("p1") + " " + sent.getFloat("p2"));
	}

	@Test
	public void anUnlicensedPluginIsRefused() throws Exception {
		// No licence is set up for the plug-in, so CreatePlugin must show a dialog that names the
		// class name after the last dot.
		new ScriptHarness(folder.getRoot(), "function OnStart() { app.CreatePlugin('com.example.Barcode', ''); }");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Plugin 'Barcode' not licensed!", shadowOf(dialog).getMessage().toString());
	}
}

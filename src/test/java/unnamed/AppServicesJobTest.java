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
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareActionUnbindable("com.example.weather.start");
		ScriptHarness app = new ScriptHarness(folder.getRoot(), "var reply;\n"
				+ "function OnStart() { app.StartService(); app.CreateService('com.example.weather', 'OnWeather'); }\n"
				+ "function OnWeather(msg) { reply = msg; }");
		Intent started = shadowOf(app.activity.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		assertEquals("Failed to bind with Service com.example.weather", app.eval("reply"));
	}

	@Test
	public void anUnlicensedPluginIsRefused() throws Exception {
		new ScriptHarness(folder.getRoot(), "function OnStart() { app.CreatePlugin('com.example.Barcode', ''); }");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Plugin 'Barcode' not licensed!", shadowOf(dialog).getMessage().toString());
	}
}

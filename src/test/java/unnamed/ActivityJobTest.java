/*
 * Tests how the script-hosting activity runs a script: the order of OnStart and timers, where
 * script errors go, missing files, the licence dialog, the device picker's result, and menu and
 * back-key callbacks. Each test builds a ScriptHarness over a fresh temporary folder. It lets the
 * main looper run for a set time with ScriptHarness.idle and reads script variables back as
 * strings through eval.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanrino.ioioscript.DeviceListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main activity's jobs: start flow, errors, results, menu, back key, licence. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each test's script goes into the rule's own temporary folder, so tests share no files; a
	 * null script is handed on as is.
	 */
	private ScriptHarness run(String script) throws Exception {
		return new ScriptHarness(folder.getRoot(), script);
	}

	@Test
	public void theStartRunsOnStartThenStartCallbacksAndTimers() throws Exception {
		// The timer fires 100 ms after OnStart, and idling for 300 ms leaves room for it, so the
		// log must read start, then timer.
		ScriptHarness app = run("var log = [];\nfunction OnStart() { log.push('start'); setTimeout(function() { log.push('timer'); }, 100); }");
		ScriptHarness.idle(300);
		assertEquals("start,timer", app.eval("log.join()"));
	}

	@Test
	public void aScriptErrorGoesToTheErrorHandler() throws Exception {
		ScriptHarness app = run("var err;\nfunction OnError(msg, line) { err = msg + ' @' + line; }\n"
				+ "function OnStart() { app.SetOnError('OnError'); setTimeout(function() { nothing(); }, 10); }");
		ScriptHarness.idle(200);
		assertTrue(app.eval("err"), app.eval("err").startsWith("Script Error:") && app.eval("err").endsWith("nothing\" is not defined. @3"));
	}

	@Test
	public void aScriptErrorWithoutAHandlerIsShown() throws Exception {
		run("function OnStart() { nothing(); }");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Script Error", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void aMissingScriptFileIsReported() throws Exception {
		// With no script, the latest error dialog's message must name Test.js.
		run(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("Test.js"));
	}

	@Test
	public void theLicenceCheckRefusesWithDialogZero() throws Exception {
		run("function OnStart() {}");
		boolean shown = false;
		// Other dialogs may be shown too, so every shown dialog is scanned for the refusal title
		// instead of taking only the latest one.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "Not licensed".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) shown = true;
		assertTrue(shown);
	}

	@Test
	public void theChosenBluetoothDeviceReachesTheScript() throws Exception {
		ScriptHarness app = run("var dev;\nfunction OnStart() { var l = app.CreateBluetoothList(''); l.SetOnClick('OnDev'); }\n"
				+ "function OnDev(name, address) { dev = name + '=' + address; }");
		// CreateBluetoothList must have started the device picker for a result. That request is
		// answered as if a device were chosen, with name and address extras, and the script's
		// click handler joins the two.
		Intent request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(app.activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, "robot").putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:55"));
		ScriptHarness.idle(100);
		assertEquals("robot=00:11:22:33:44:55", app.eval("dev"));
	}

	@Test
	public void theMenuItemsAndTheBackKeyReachTheScript() throws Exception {
		ScriptHarness app = run("var got = [];\nfunction OnStart() { app.SetMenu('Save,Load,Quit'); app.EnableBackKey(false); }\n"
				+ "function OnMenu(item) { got.push(item); }\nfunction OnBack() { got.push('back'); }");
		// A fresh menu is filled by onPrepareOptionsMenu from the comma list given to SetMenu, so
		// item 1 is Load.
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(app.activity);
		app.activity.onPrepareOptionsMenu(menu);
		assertEquals("Load", menu.getItem(1).getTitle().toString());
		shadowOf(app.activity).clickMenuItem(1);
		// The expected log holds only one 'back', so the key press and onBackPressed together must
		// call OnBack once. Because the script disabled the back key, the activity must not
		// finish.
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.activity.onBackPressed();
		ScriptHarness.idle(100);
		assertEquals("Load,back", app.eval("got.join()"));
		assertTrue(!app.activity.isFinishing());
	}
}

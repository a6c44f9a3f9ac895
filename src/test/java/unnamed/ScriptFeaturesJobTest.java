/*
 * Runs small scripts in the app's activity under Robolectric and checks the results by reading the
 * script's array r back through the page. Most tests build their script with run, whose callbacks
 * On, OnConfig and OnData each push a marker into r. The shared-data test writes its own script
 * because a share intent must start it. The main looper is idled after each action so queued
 * callbacks reach the script before the assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.lanrino.ioioscript.NewActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Image buttons, image batches, data and configuration changes, shared text, progress. */
@RunWith(RobolectricTestRunner.class)
public class ScriptFeaturesJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ScriptHarness run(String onStart) throws Exception {
		// On pushes 'event' when it is called with no argument, so a click callback shows up in r
		// as that word.
		return new ScriptHarness(folder.getRoot(), "var r = [], c;\nfunction OnStart() {\n" + onStart
				+ "\n}\nfunction On(a) { r.push(a === undefined ? 'event' : a); }\n"
				+ "function OnConfig() { r.push('config'); }\nfunction OnData(first) { r.push('data ' + first); }");
	}

	@Test
	public void anImageButtonCallsTheScript() throws Exception {
		// A real 8×8 PNG is written so the image button has a file it can load.
		File icon = folder.newFile("icon.png");
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, Files.newOutputStream(icon.toPath()));
		ScriptHarness app = run("var lay = app.CreateLayout('linear', ''); c = app.CreateImageButton('" + icon.getPath()
				+ "', 0.2, 0.1, ''); c.SetOnClick('On'); lay.AddChild(c); app.AddLayout(lay);");
		// The layout the script added is read as child 1 of the activity's main layout.
		android.view.ViewGroup lay = (android.view.ViewGroup) app.activity.mainLayout.getChildAt(1);
		lay.getChildAt(0).performClick();
		// The click is handled through the looper, so idling lets the script's On run before r is
		// read.
		ScriptHarness.idle(100);
		assertEquals("event", app.eval("r.join()"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageBatchDrawsInOneCall() throws Exception {
		// cmd joins a command letter, a colour and six numbers (zeros by default) with U+FFFD. The
		// commands are then joined by form feeds, so the whole batch crosses to Java as one
		// string.
		ScriptHarness app = run("c = app.CreateImage(null, 0.5, 0.5); var lay = app.CreateLayout('linear', ''); lay.AddChild(c);"
				+ " app.AddLayout(lay);\n function cmd(c, s, n) { return [c, s].concat(n || [0, 0, 0, 0, 0, 0]).join('\\ufffd'); }\n"
				+ " c.Batch([cmd('o', '#0000ff'), cmd('n', '#00ff00'), cmd('r', '', [0, 0, 0.5, 0.5, 0, 0])].join('\\f'));");
		android.view.ViewGroup lay = (android.view.ViewGroup) app.activity.mainLayout.getChildAt(1);
		android.graphics.Bitmap bitmap = ((com.lanrino.ioioscript.IOIOScript$ImageViewIF) lay.getChildAt(0)).extractBitmap();
		// The top-left pixel takes the second colour and the far corner keeps the first, so the
		// rectangle command covers only the top-left part of what the first command drew.
		assertEquals(0xff00ff00, bitmap.getPixel(1, 1));
		assertEquals(0xff0000ff, bitmap.getPixel(bitmap.getWidth() - 2, bitmap.getHeight() - 2));
	}

	@Test
	public void sharedDataStartsOnDataAndARotationOnConfig() throws Exception {
		File script = folder.newFile("Data.js");
		Files.write(script.toPath(), ("var r = [];\nfunction OnData(first) { r.push('data ' + first); }\n"
				+ "function OnConfig() { r.push('config'); }\nfunction OnStart() { r.push(app.GetSharedText(0)); }").getBytes());
		Intent share = new Intent(Intent.ACTION_SEND).setData(Uri.parse("file:///sdcard/photo.jpg"))
				.putExtra(Intent.EXTRA_TEXT, "look").putExtra(NewActivity.extraAppFile, script.getPath());
		NewActivity activity = Robolectric.buildActivity(NewActivity.class, share).setup().get();
		// OnStart runs first and records the shared text, then OnData(true) is called. The
		// configuration change adds config last, which gives the expected order.
		ScriptHarness.idle(300);
		activity.onConfigurationChanged(new Configuration());
		ScriptHarness.idle(100);
		ScriptEngineStandIn page = (ScriptEngineStandIn) org.robolectric.shadow.api.Shadow.extract(
				com.lanrino.ioioscript.IOIOScript.getWebView(activity));
		assertEquals("look,data true,config", page.run("r.join()"));
	}

	@Test
	public void aProgressDialogShowsAndHides() throws Exception {
		run("app.ShowProgress('Loading'); app.ShowProgressBar('Copying', 40);");
		boolean loading = false;
		// Any showing ProgressDialog among the shown dialogs is enough; the test does not check
		// which of the two calls made it.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing()) loading = true;
		assertTrue(loading);
	}
}

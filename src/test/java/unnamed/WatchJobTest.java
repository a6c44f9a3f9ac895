package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The watch extension: the host starts it, its script draws on the watch, a touch, swipe and key reach it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchJobTest {

	@Test
	public void theWatchScriptDrawsAndTouchesSwipesAndKeysReachIt() throws Exception {
		SonyHostStandIn host = new SonyHostStandIn(RuntimeEnvironment.getApplication());
		host.start();
		// Polls up to 100 rounds of ScriptHarness.idle(20) and stops as soon as the first image
		// arrives, so the assertion below tells a timeout from a drawn image.
		for (int i = 0; i < 100 && host.images.isEmpty(); i++) ScriptHarness.idle(20);
		assertEquals(1, host.images.size());
		Bitmap hello = host.images.get(0);
		assertEquals(128, hello.getWidth());

		host.touch(0, 64, 32);
		for (int i = 0; i < 100 && host.images.size() < 2; i++) ScriptHarness.idle(20);
		assertEquals(2, host.images.size());
		// Bitmap.sameAs compares size, config and pixels, so the touch must change what is drawn,
		// not merely redraw it.
		assertTrue("the watch shows another text", !host.images.get(1).sameAs(hello));

		host.swipe(2);
		for (int i = 0; i < 100 && host.images.size() < 3; i++) ScriptHarness.idle(20);
		assertEquals(3, host.images.size());
		assertTrue("the swipe shows its own text", !host.images.get(2).sameAs(host.images.get(1)));

		host.key(1, 7);
		for (int i = 0; i < 100 && host.images.size() < 4; i++) ScriptHarness.idle(20);
		assertEquals(4, host.images.size());
		assertTrue("the back key shows its own text", !host.images.get(3).sameAs(host.images.get(2)));
		host.stop();
	}

	@Test
	public void watchTextKeepsItsStyleAndSizeAndGivesBackItsHtmlText() throws Exception {
		SonyHostStandIn host = new SonyHostStandIn(RuntimeEnvironment.getApplication());
		host.start();
		for (int i = 0; i < 100 && host.images.isEmpty(); i++) ScriptHarness.idle(20);
		// Shadow.extract yields the engine's Robolectric shadow, used as ScriptEngineStandIn to
		// run JavaScript inside the watch's own engine.
		ScriptEngineStandIn watch = org.robolectric.shadow.api.Shadow.extract(SmartWatchService.instance.scriptEngine);
		String id = watch.run("var t = sw.CreateText('plain', 1, 0.3, 'Lego'); t.SetTextSize(10); t.SetHtml('<b>hi</b>'); t.id");
		assertEquals("hi", watch.run("t.GetText()"));
		com.lanrino.ioioscript.SwTextView text = (com.lanrino.ioioscript.SwTextView) SmartWatchService.instance.scriptEngine.jsBridge.objects.get(id);
		assertEquals(android.graphics.Color.DKGRAY, text.getCurrentTextColor());
		// The script's size is scaled by display density: with a density of 2.0 the view reports
		// 20 pixels.
		assertEquals(10 * text.getResources().getDisplayMetrics().density, text.getTextSize(), 0.01);
		host.stop();
	}

	@org.junit.Rule
	public org.junit.rules.TemporaryFolder folder = new org.junit.rules.TemporaryFolder();

	@Test
	public void aPhoneScriptShowsAMessageOnTheWatch() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		SonyHostStandIn host = new SonyHostStandIn(app);
		host.start();
		for (int i = 0; i < 100 && host.images.isEmpty(); i++) ScriptHarness.idle(20);
		org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, com.lanrino.ioioscript.SampleExtensionService.class), host.binder());
		ScriptHarness phone = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateSmartWatch('');");
		phone.eval("c.ShowMessage('From the phone')");
		for (int i = 0; i < 100 && host.images.size() < 2; i++) ScriptHarness.idle(20);
		assertEquals(2, host.images.size());
		assertTrue(!host.images.get(1).sameAs(host.images.get(0)));
		// An empty broadcast on the app's _SWS action; the idle below only lets it be delivered,
		// and nothing is asserted.
		app.sendBroadcast(new android.content.Intent(phone.activity.appName + "_SWS")); // a message with nothing in it
		ScriptHarness.idle(100);
	}

	@Test
	public void theEngineTellsOnCreateThatMainJsIsTheMainScript() throws Exception {
		java.io.File main = folder.newFile("main.js");
		java.nio.file.Files.write(main.toPath(), "var isMain; function OnCreate(m) { isMain = m; }".getBytes());
		com.lanrino.ioioscript.ScriptEng engine = new com.lanrino.ioioscript.ScriptEng(RuntimeEnvironment.getApplication(), "main");
		engine.loadScript(main.getPath());
		ScriptHarness.idle(200);
		// OnCreate received true for the engine named "main", and run returns it as the string
		// "true".
		assertEquals("true", ((ScriptEngineStandIn) org.robolectric.shadow.api.Shadow.extract(engine)).run("isMain"));
	}
}

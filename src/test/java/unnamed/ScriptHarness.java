package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanrino.ioioscript.NewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.robolectric.Robolectric;

/** Runs a script in the app as a launcher shortcut does, and lets the main looper work. */
class ScriptHarness {

	final NewActivity activity;

	ScriptHarness(File folder, String script) throws Exception {
		File file = new File(folder, "Test.js");
		// A null script leaves the file unwritten, so the activity is handed a path that does not
		// exist. The name is fixed, so a second harness in the same folder overwrites the first
		// script.
		if (script != null) Files.write(file.toPath(), script.getBytes("UTF-8"));
		activity = Robolectric.buildActivity(NewActivity.class,
				new Intent().putExtra(NewActivity.extraAppFile, file.getPath())).setup().get();
		// Gives the activity about 300 ms to load the script and run OnStart before the caller
		// looks at it.
		idle(300);
	}

	/** A script of null runs a script file that is not there. */

	/** Runs body as OnStart; On(a) collects its argument in r; c is free for the object under test. */
	static ScriptHarness onStart(File folder, String body) throws Exception {
		return new ScriptHarness(folder, "var r = [], c;\nfunction OnStart() {\n" + body
				+ "\n}\nfunction On(a) { r.push(a === undefined ? 'event' : a); }");
	}

	/** Lets the looper and the app's threads run for about ms milliseconds. */
	static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			// Each round moves the main looper's clock 10 ms and sleeps 10 ms of real time so
			// background threads can work. The loop runs at least once, even for 0 ms.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs work on another thread while the looper keeps running, and returns its result. */
	static <T> T whileIdling(Callable<T> work) throws Exception {
		ExecutorService pool = Executors.newSingleThreadExecutor();
		Future<T> result = pool.submit(work);
		// Waits for at most 1000 rounds of about 10 ms, so about 10 s. After that, get blocks
		// without the looper running.
		for (int i = 0; i < 1000 && !result.isDone(); i++) idle(10);
		pool.shutdown();
		return result.get();
	}

	/** Runs js on the page now and returns its value as text. */
	String eval(String js) {
		// Works only while the WebView's shadow is a ScriptEngineStandIn; otherwise the cast
		// throws ClassCastException.
		ScriptEngineStandIn engine = (ScriptEngineStandIn) org.robolectric.shadow.api.Shadow.extract(
				com.lanrino.ioioscript.IOIOScript.getWebView(activity));
		return engine.run(js);
	}
}

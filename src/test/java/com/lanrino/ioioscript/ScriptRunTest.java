/*
 * Runs a small JavaScript app end to end in Robolectric. It writes a script to a temporary file
 * and starts NewActivity with that file's path as an extra. It then waits until the script's
 * button shows up in the activity's layout, clicks it, and checks that the script's click handler
 * showed a toast. The waiting loop and the idle() calls are needed because the button and the
 * toast only appear after time passes and queued main-looper work has run.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScriptRunTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aButtonMadeByTheScriptCallsItBack() throws Exception {
		// The script names its handlers by string: OnStart builds a centred layout holding one
		// button whose click calls OnBtn, and OnBtn shows a popup.
		File script = folder.newFile("Hello.js");
		Files.write(script.toPath(), ("function OnStart() {\n"
				+ " var lay = app.CreateLayout('linear', 'VCenter,FillXY');\n"
				+ " var btn = app.CreateButton('Hello', 0.3, 0.1);\n"
				+ " btn.SetOnClick('OnBtn');\n lay.AddChild(btn);\n app.AddLayout(lay);\n}\n"
				+ "function OnBtn() { app.ShowPopup('clicked'); }\n").getBytes());
		// NewActivity reads the script path from this extra, and setup() drives the activity
		// through create, start and resume.
		Intent intent = new Intent().putExtra(NewActivity.extraAppFile, script.getPath());
		NewActivity activity = Robolectric.buildActivity(NewActivity.class, intent).setup().get();
		// Polls at most 50 times, 20 ms apart (about one second in all), and idles the main looper
		// each time so queued UI work runs; it stops as soon as a button is found.
		for (int i = 0; i < 50 && find(activity.mainLayout) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Button button = find(activity.mainLayout);
		assertEquals("Hello", button.getText().toString());
		// performClick runs the click listener, and idling afterwards lets any work it posted,
		// such as the toast, finish before the check.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("clicked", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Depth-first search of the view tree that returns the first Button in child order, or null
	 * when there is none, so the test relies on the script adding only one button.
	 */
	private static Button find(View v) {
		if (v instanceof Button) return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i));
				if (b != null) return b;
			}
		return null;
	}
}

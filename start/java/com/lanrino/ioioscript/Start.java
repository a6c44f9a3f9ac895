package com.lanrino.ioioscript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrino.androidscriptfree.AndroidScriptFree;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program as its users do, under Robolectric, and prints what the user would see.
 *
 *   mvn -B -q test -Dtest=Start [-Dscript=path/to/App.js] [-Dseconds=3] [-Dscreenshot=out.png]
 *
 * With a script it runs it as a launcher shortcut does (NewActivity); without one it opens the
 * launcher. Then it prints the popups and dialogs, the log and the view tree.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		String script = System.getProperty("script");
		Activity activity = script == null
				? Robolectric.buildActivity(AndroidScriptFree.class).setup().get()
				: Robolectric.buildActivity(NewActivity.class,
						new Intent().putExtra(NewActivity.extraAppFile, new File(script).getAbsolutePath())).setup().get();
		long until = System.currentTimeMillis() + 1000 * Long.parseLong(System.getProperty("seconds", "3"));
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		ShadowLog.stream = null;

		System.out.println("\n== Popups");
		if (ShadowToast.getLatestToast() != null) System.out.println("  " + ShadowToast.getTextOfLatestToast());
		System.out.println("== Dialogs");
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog d = shadowOf((AlertDialog) dialog);
				System.out.println("  [" + d.getTitle() + "] " + d.getMessage() + (dialog.isShowing() ? "" : " (closed)"));
			} else {
				System.out.println("  " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? "" : " (closed)"));
			}
		}
		System.out.println("== Started");
		java.util.LinkedList<String> started = new java.util.LinkedList<String>();
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;)
			started.addFirst("  " + (i.getComponent() == null ? i.getAction()
					: i.getComponent().getShortClassName() + " " + i.getStringExtra(NewActivity.extraAppFile)));
		for (String line : started) System.out.println(line);
		System.out.println("== Views");
		View root = activity.getWindow().getDecorView();
		print(root.findViewById(android.R.id.content), "  ");

		String png = System.getProperty("screenshot");
		if (png != null) {
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== Screenshot: " + new File(png).getAbsolutePath());
		}
	}

	private static void print(View v, String indent) {
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + text + " " + v.getWidth() + "x" + v.getHeight()
				+ (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}

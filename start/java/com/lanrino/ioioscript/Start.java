package com.lanrino.ioioscript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrino.androidscriptfree.AndroidScriptFree;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.BluetoothPeerStandIn;
import unnamed.IoioBoardStandIn;
import unnamed.NxtBrickStandIn;
import unnamed.SonyHostStandIn;
import unnamed.UsbDeviceStandIn;

/**
 * Starts the program as its users do, under Robolectric, and prints what the user would see.
 *
 *   mvn -B -q test -Dtest=Start [-Dscript=path/to/App.js] [-Dseconds=3] [-Dscreenshot=out.png] [-Ddevices] [-Dout=watch-images]
 *
 * With a script it runs it as a launcher shortcut does (NewActivity); without one it opens the
 * launcher. A watch runs the app's extension (the Sony host stand-in); -Ddevices brings up the
 * device stand-ins. Then it prints the popups and dialogs, the log, the view tree, what the
 * devices received, and writes the images the app sent to the watch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { UsbDeviceStandIn.Manager.class, UsbDeviceStandIn.Connection.class, BluetoothPeerStandIn.class })
public class Start {

	@Test
	public void start() throws Exception {
		// The log goes to the console only while the app runs; it is turned off at the end so the
		// report below is not mixed with it.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// A watch with the app's extension open; the app binds its own extension service as Android does
		SonyHostStandIn watch = new SonyHostStandIn(app);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SampleExtensionService.class), watch.binder());
		watch.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Images counted now were sent before the app started; files are written only if more
		// arrive.
		int watchImages = watch.images.size();
		// The media player's host part: a file that exists plays for its length, a missing one fails
		ShadowMediaPlayer.setMediaInfoProvider(Start::mediaInfo);
		IoioBoardStandIn board = null;
		// A bare -Ddevices sets the property to an empty string, which is enough.
		if (System.getProperty("devices") != null) {
			board = new IoioBoardStandIn();
			UsbDeviceStandIn.attach((UsbManager) app.getSystemService(Context.USB_SERVICE));
			BluetoothPeerStandIn.pair("robot", "00:11:22:33:44:55");
			BluetoothPeerStandIn.pair("NXT", "00:16:53:00:00:01");
			System.out.println("== Devices: IOIO board on 127.0.0.1:4545, USB serial device,"
					+ " Bluetooth 'robot' 00:11:22:33:44:55, NXT brick 'NXT' 00:16:53:00:00:01");
		}
		String script = System.getProperty("script");
		Activity activity = script == null
				? Robolectric.buildActivity(AndroidScriptFree.class).setup().get()
				: Robolectric.buildActivity(NewActivity.class,
						new Intent().putExtra(NewActivity.extraAppFile, new File(script).getAbsolutePath())).setup().get();
		NxtBrickStandIn brick = board == null ? null : new NxtBrickStandIn();
		// "seconds" defaults to 3, giving 3000 ms of real time.
		long until = System.currentTimeMillis() + 1000 * Long.parseLong(System.getProperty("seconds", "3"));
		while (System.currentTimeMillis() < until) {
			// Each round moves the looper 50 ms but sleeps only about 20 ms, so looper time runs
			// ahead of real time. Three seconds cover roughly 7 s of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		ShadowLog.stream = null;

		System.out.println("\n== Popups");
		if (ShadowToast.getLatestToast() != null) System.out.println("  " + ShadowToast.getTextOfLatestToast());
		System.out.println("== Dialogs");
		// Lists every dialog shown during the run; closed ones are marked.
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
		// getNextStartedActivity gives the most recent start first, so addFirst puts the starts
		// back in order. Intents without a component are shown by their action.
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;)
			started.addFirst("  " + (i.getComponent() == null ? i.getAction()
					: i.getComponent().getShortClassName() + " " + i.getStringExtra(NewActivity.extraAppFile)));
		for (String line : started) System.out.println(line);
		System.out.println("== Views");
		View root = activity.getWindow().getDecorView();
		print(root.findViewById(android.R.id.content), "  ");

		String png = System.getProperty("screenshot");
		if (png != null) {
			// createBitmap throws for a width or height of 0, which a root that was never laid out
			// has.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== Screenshot: " + new File(png).getAbsolutePath());
		}
		if (board != null) {
			System.out.println("== Devices received");
			for (byte[] b; (b = board.next(0)) != null;) System.out.println("  IOIO board: " + hex(b));
			System.out.println("  USB serial device: '" + new String(UsbDeviceStandIn.sent()) + "'");
			// The Bluetooth peer is read only if the app connected to the robot's address.
			if ("00:11:22:33:44:55".equals(BluetoothPeerStandIn.address))
				System.out.println("  Bluetooth 'robot': '" + new String(BluetoothPeerStandIn.fromApp().readNBytes(
						BluetoothPeerStandIn.fromApp().available())) + "'");
			// brick is set whenever board is, so it is not null here.
			for (byte[] b; (b = brick.next(0)) != null;) System.out.println("  NXT brick: " + hex(b));
		}
		if (watch.images.size() > watchImages) writeWatchImages(watch);
	}

	/** Writes each image sent to the watch as a PNG file in -Dout (watch-images). */
	static void writeWatchImages(SonyHostStandIn watch) throws Exception {
		File out = new File(System.getProperty("out", "watch-images"));
		out.mkdirs();
		for (int i = 0; i < watch.images.size(); i++) {
			File file = new File(out, "watch-" + (i + 1) + ".png");
			FileOutputStream stream = new FileOutputStream(file);
			watch.images.get(i).compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			System.out.println("Watch image: " + file.getAbsolutePath());
		}
	}

	/** A file's length where the JDK reads it (as WAV), else a few seconds; none for a missing file. */
	static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		try {
			// Reads DataSource's private "dataSource" field to get the path or name the player was
			// given.
			Field name = DataSource.class.getDeclaredField("dataSource");
			name.setAccessible(true);
			File file = new File((String) name.get(source));
			// A missing absolute path gets no media info, so the player fails; a missing relative
			// name plays for 3 s.
			if (!file.exists()) return file.isAbsolute() ? null : new ShadowMediaPlayer.MediaInfo(3000, 0);
			AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
			// Length in ms is frames over frame rate: 44100 frames at 22050 frames per second give
			// 2000 ms.
			return new ShadowMediaPlayer.MediaInfo((int) (1000 * format.getFrameLength() / format.getFormat().getFrameRate()), 0);
		} catch (Exception e) {
			// Files the JDK cannot read as audio also play for 3 s.
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		// %02x prints a byte as unsigned, so -1 shows as "ff".
		for (byte b : bytes) s.append(String.format("%02x ", b));
		return s.toString().trim();
	}

	// Prints the view tree two spaces deeper per level, with each view's text, its size in pixels,
	// and whether it is hidden.
	private static void print(View v, String indent) {
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + text + " " + v.getWidth() + "x" + v.getHeight()
				+ (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}

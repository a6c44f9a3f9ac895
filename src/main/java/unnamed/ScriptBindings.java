package unnamed;

import android.view.Gravity;
import android.widget.PopupWindow;

import com.lanrino.ioioscript.EditTextIF;
import com.lanrino.ioioscript.IOIOScript;

/**
 * The debug console: a log window over the bottom of the screen, and the script-facing parts
 * that belong with it (title, asset extraction, running code typed at it).
 */
public final class ScriptBindings {

	final IOIOScript script;
	/** The log, as HTML. */
	String output = "";
	EditTextIF statusText;
	public PopupWindow popup;
	public float heightFraction = 0.4f, leftFraction = 0, widthFraction = 1;
	/** The console itself while it is shown, else null. */
	public ScriptBindings logger;
	/** Where the console runs code and keeps data: the app object. */
	public final WebBridge scriptRunner, bindings;

	public ScriptBindings(IOIOScript script) {
		this.script = script;
		// Both names refer to the same app object.
		scriptRunner = bindings = script.app;
	}

	static void appendOutput(ScriptBindings console, String html) {
		// Only appends. Nothing shows until refresh posts it.
		console.output += html;
	}

	/** Shows the console window. */
	public final void show() {
		// Created on first use. show and log share this one view.
		if (statusText == null) statusText = new EditTextIF(script, "ReadOnly");
		if (popup == null) {
			// Size comes from screen fractions, fixed when the popup is first made: 0.4 of a 1280
			// px height is 512 px.
			popup = new PopupWindow(statusText, Math.round(widthFraction * script.screenWidth),
					Math.round(heightFraction * script.screenHeight));
		}
		// Anchored at the bottom-left and shifted right by leftFraction of the screen width.
		popup.showAtLocation(script.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT,
				Math.round(leftFraction * script.screenWidth), 0);
		// logger points at this console only while it is shown; dismiss clears it.
		logger = this;
	}

	public final void dismiss() {
		if (popup != null) popup.dismiss();
		popup = null;
		logger = null;
	}

	/** Shows the log again, after the script has run or the assets have been extracted. */
	public final void refresh() {
		// Posted so the text changes on the UI thread. With no view yet, nothing happens.
		if (statusText != null) statusText.post(new Runnable() {
			public void run() {
				statusText.setHtmlText(output);
			}
		});
	}

	/** Adds a line to the log; errors show in red. */
	public final void log(String text) {
		log(false, text);
	}

	public final void log(boolean error, String text) {
		if (statusText == null) statusText = new EditTextIF(script, "ReadOnly");
		// Makes the view if needed, so logging works before show.
		statusText.post(new AppendLogTask(this, error, text));
	}

	public final void setTitle(String title) {
		// Title changes go through the UI thread.
		script.runOnUiThread(new SetTitleTask(this, title));
	}

	/** Copies the app's assets to /sdcard/<app> and then starts the script (OnStart, _Start). */
	public final void extract(boolean overwrite) {
		// Runs on its own thread, so the call returns before the copying ends.
		new Thread(new ExtractAssetsTask(this, overwrite)).start();
	}
}

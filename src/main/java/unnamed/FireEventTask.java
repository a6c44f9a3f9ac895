/*
 * Runnable that runs one JavaScript event string in the script's web view, and does nothing unless
 * the script's eventsReady flag is set. It uses the evaluate method when one exists; otherwise it
 * loads a URL built from callPrefix and callSuffix.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

public final class FireEventTask implements Runnable {

	private IOIOScript script;
	private int mode;
	private String event;

	public FireEventTask(IOIOScript script, int mode, String event) {
		this.script = script;
		this.mode = mode;
		this.event = event;
	}

	public final void run() {
		if (this.script.eventsReady) {
			try {
				if (IOIOScript.getEvaluateMethod(this.script) != null) {
					// A negative mode sends the event unchanged; any other mode wraps it in
					// runPrefix and callSuffix.
					if (this.mode < 0) {
						IOIOScript.getEvaluateMethod(this.script).invoke(IOIOScript.getWebView(this.script), event, (Object[]) null);
					} else {
						IOIOScript.getEvaluateMethod(this.script).invoke(IOIOScript.getWebView(this.script), this.script.runPrefix + event + this.script.callSuffix, (Object[]) null);
					}
				} else {
					IOIOScript.getWebView(this.script).loadUrl(this.script.callPrefix + event + this.script.callSuffix);
				}
			} catch (Exception ex) {
				Log.e(IOIOScript.TAG, "Posted FireEvent failed!", ex);
			}
		}

	}
}

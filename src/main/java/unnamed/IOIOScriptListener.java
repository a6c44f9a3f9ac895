/*
 * Reacts to license check callbacks on the given IOIOScript: an error shows an alert naming the
 * error code and then dialog 0, unload also shows dialog 0, and load only logs.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.LicenseCheckCallback;

public final class IOIOScriptListener implements LicenseCheckCallback {

	private IOIOScript screen;

	@Override
	public final void Error(ErrorCode error) {
		Log.d(IOIOScript.TAG, "Error()");
		String msg = String.format("Error: %1$s", error);
		screen.showAlert(msg, "Error");
		screen.showDialog(0);
	}

	@Override
	public final void Load() {
		Log.d(IOIOScript.TAG, "Load()");
	}

	@Override
	public final void Unload() {
		Log.d(IOIOScript.TAG, "Unload()");
		screen.showDialog(0);
	}
	
	public IOIOScriptListener(IOIOScript screen) {
		this.screen = screen;
	}
}

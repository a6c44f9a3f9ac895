package unnamed;

import android.content.ContextWrapper;

import ioio.lib.util.android.IOIOAndroidApplicationHelper;

/**
 * Drives the IOIO connections of an activity or service through its lifecycle
 * (create, start, stop, restart, destroy), as IOIOLibAndroid's helper does.
 */
public class LooperHelper extends IOIOAndroidApplicationHelper {

	public LooperHelper(ContextWrapper wrapper, LooperProvider provider) {
		// Adds nothing. The wrapper and provider go straight to IOIOLib's helper.
		super(wrapper, provider);
	}
}

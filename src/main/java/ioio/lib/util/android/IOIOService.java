package ioio.lib.util.android;

import android.app.Service;

import unnamed.LooperProvider;
import unnamed.LooperHelper;

/**
 * An abstract {@link Service} base class that creates a {@link LooperHelper}
 * for itself.
 */
public abstract class IOIOService extends Service implements LooperProvider {

	/**
	 * Constructor IOIOService.
	 */
	public IOIOService() {
		// The helper is not kept in a field, so this Service holds no reference to it after
		// construction.
		new LooperHelper(this, this);
	}

}

package ioio.lib.util.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.LooperProvider;
import unnamed.LooperHelper;

/**
 * An abstract Activity base class that forwards its lifecycle events to a
 * {@link LooperHelper}.
 */
public abstract class IOIOActivity extends Activity implements LooperProvider {

	private final LooperHelper helper = new LooperHelper(this, this);

	/**
	 * Creates the helper state.
	 * 
	 * @param savedInstanceState
	 *            Bundle passed to {@link #onCreate(Bundle)}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helper is created only after the Activity's own state is set up, and torn down in
		// onDestroy before the superclass runs.
		super.onCreate(savedInstanceState);
		helper.create();
	}

	/**
	 * Cleans up the helper state.
	 */
	@Override
	protected void onDestroy() {
		// Mirror of onCreate: the helper is released while the Activity is still fully alive.
		helper.destroy();
		super.onDestroy();
	}

	/**
	 * Restarts the helper when the intent carries the new-task flag.
	 * 
	 * @param intent
	 *            Intent received
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			helper.restart();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are nested inside the superclass calls, so the helper never runs outside
		// the started window.
		helper.start();

	}

	@Override
	protected void onStop() {
		helper.stop();
		super.onStop();
	}
}

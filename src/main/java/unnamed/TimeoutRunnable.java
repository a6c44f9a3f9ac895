/*
 * Runs when a license request's 30 second timer expires: the policy decides access as for a failed
 * check, then the request is dropped and the service unbound if none remain.
 */
package unnamed;

import android.util.Log;

final class TimeoutRunnable implements Runnable {
	private LicenseTimeoutCallback callback;
	TimeoutRunnable(LicenseTimeoutCallback callback, LicenseChecker owner) {
		this.callback=callback;
	}
    public final void run() {
        Log.i("Nxt", "Check timed out.");
        callback.owner.applyPolicy(callback.check);
        callback.owner.removeCheck(callback.check);
    }
}

/*
 * Receives the service's answer for one license request and arms a 30 second timeout on the
 * checker's background handler the moment it is built. The answer is not handled on the binder
 * thread; a LicenseResponseHandler carrying it is posted to that same handler. clearTimeout
 * cancels the pending timeout for this request.
 */
package unnamed;

import android.util.Log;

final class LicenseTimeoutCallback extends LicenseCallbackBase {
	
    final LicenseChecker owner;
    final LicenseResultHandler check;
    Runnable timeoutTask;

    public LicenseTimeoutCallback(LicenseChecker owner, LicenseResultHandler check) {
        this.owner = owner;
        this.check = check;
        this.timeoutTask = new TimeoutRunnable(this, owner);
        Log.i("Nxt", "Start monitoring timeout.");
        LicenseChecker.handlerOf(this.owner).postDelayed(timeoutTask, 30000);
    }

    static void clearTimeout(LicenseTimeoutCallback callback) {
        Log.i("Nxt", "Clearing timeout.");
        LicenseChecker.handlerOf(callback.owner).removeCallbacks(callback.timeoutTask);
    }

    /**
     * The three values are passed on unchanged to the LicenseResponseHandler.
     */
    @Override
    public void verifyLicense(int responseCode, String signedData, String signature) {
        LicenseChecker.handlerOf(owner).post(new LicenseResponseHandler(this, responseCode, signedData, signature));
    }
}

/*
 * Holds what one license check expects from the server reply (nonce, package name and version
 * code), together with the policy, device limiter and callback used to act on it. deliverResult
 * feeds the status and parsed response to the policy. It then calls Load or Unload on the
 * callback, depending on whether the policy now allows access.
 */
package unnamed;

import com.lanrino.ioioscript.DeviceLimiter;
import com.lanrino.ioioscript.LicenseCheckCallback;
import com.lanrino.ioioscript.Policy;

final class LicenseResultHandler {
    final LicenseCheckCallback callback;
    final DeviceLimiter deviceLimiter;
    final int nonce;
    private final Policy policy;
    final String packageName;
    final String versionCode;

    LicenseResultHandler(Policy policy, DeviceLimiter deviceLimiter, LicenseCheckCallback callback, int nonce, String packageName, String versionCode) {
        this.policy = policy;
        this.deviceLimiter = deviceLimiter;
        this.callback = callback;
        this.nonce = nonce;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    void deliverResult(LicenseStatus licenseStatus, MediaInfo mediaInfo) {
        // The policy is updated before allowAccess is asked, so the decision includes this
        // response.
        this.policy.processServerResponse(licenseStatus, mediaInfo);
        if (this.policy.allowAccess()) {
            this.callback.Load();
        } else {
            this.callback.Unload();
        }
    }
}

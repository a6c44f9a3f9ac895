package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.lanrino.ioioscript.ILicenseResultListener;

/**
 * Stand-in for the market's licensing server, which can't be had here: it answers every check
 * NOT_LICENSED (code 1), with no signature it could make. Like the real one it answers after the
 * call has returned, here from the main looper. Bind it for the licensing intent
 * "com.android.vending.licensing.ILicensingService".
 */
public final class LicensingServerStandIn extends LicensingServiceStub {

	@Override
	public void checkLicense(long nonce, String packageName, final ILicenseResultListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					listener.verifyLicense(1, "", "");
				} catch (RemoteException e) {
					// the app is gone
				}
			}
		});
	}

	@Override
	public android.os.IBinder asBinder() {
		return this;
	}
}

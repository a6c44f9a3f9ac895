package unnamed;

import android.os.RemoteException;

import com.lanrino.ioioscript.ILicenseResultListener;

/**
 * Stand-in for the market's licensing server, which can't be had here: it answers every check
 * NOT_LICENSED (code 1), with no signature it could make. Bind it for the licensing intent
 * "com.android.vending.licensing.ILicensingService".
 */
public final class LicensingServerStandIn extends LicensingServiceStub {

	@Override
	public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
		listener.verifyLicense(1, "", "");
	}

	@Override
	public android.os.IBinder asBinder() {
		return this;
	}
}

/*
 * Carries licence results over a binder. A subclass created in this process receives transaction 1
 * in onTransact and calls verifyLicense. asInterface hands callers either that object or a proxy
 * that packs the same values into transaction 1. Both sides depend on the same descriptor and on
 * the same argument order.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrino.ioioscript.ILicenseResultListener;

/**
 * The binder side of a licence result listener: the service's transaction 1 becomes a call to
 * verifyLicense.
 */
public abstract class LicenseCallbackBase extends Binder implements ILicenseResultListener {

	private static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

	public LicenseCallbackBase() {
		// Registers this object under DESCRIPTOR, so asInterface in the same process gets it back
		// directly instead of a proxy.
		attachInterface(this, DESCRIPTOR);
	}

	/** The listener behind a binder; a remote one is called through transaction 1. */
	public static ILicenseResultListener asInterface(final IBinder binder) {
		if (binder == null) return null;
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof ILicenseResultListener) return (ILicenseResultListener) local;
		return new ILicenseResultListener() {
			public IBinder asBinder() {
				return binder;
			}

			public void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(responseCode);
					data.writeString(signedData);
					data.writeString(signature);
					// With a one-way flag the call returns without waiting, so there is no reply
					// parcel.
					binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		};
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == 1) {
			// Rejects parcels whose token is not DESCRIPTOR; the reads follow the proxy's write
			// order: int, string, string.
			data.enforceInterface(DESCRIPTOR);
			verifyLicense(data.readInt(), data.readString(), data.readString());
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}

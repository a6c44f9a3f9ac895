/*
 * Client side of the license-check binder interface: checkLicense writes its arguments into a
 * parcel and sends them to the remote binder without waiting for a reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrino.ioioscript.ILicenseResultListener;
import com.lanrino.ioioscript.ILicensingService;

final class LicensingServiceProxy implements ILicensingService {
  private IBinder remote;

  LicensingServiceProxy(IBinder aRemote) {
    remote = aRemote;
  }

  @Override
  public final IBinder asBinder() {
    return remote;
  }

  @Override
  public final void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
      throws RemoteException {
    // The parcel comes from a pool and is returned by recycle in finally, even if transact throws.
    Parcel data = Parcel.obtain();
    try {
      // The receiving side checks this token with enforceInterface and rejects the call if it
      // differs.
      data.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
      data.writeLong(nonce);
      data.writeString(packageName);
      data.writeStrongBinder(listener == null ? null : listener.asBinder());
      // transaction 1 is checkLicense
      remote.transact(1, data, null,
          android.os.IBinder.FLAG_ONEWAY);
    } finally {
      data.recycle();
    }
  }
}

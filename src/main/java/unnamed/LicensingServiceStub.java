/*
 * Server side of the license-check interface. asInterface either returns a local object or wraps a
 * remote binder in the proxy, and onTransact unpacks incoming calls and passes them to the
 * subclass's checkLicense.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrino.ioioscript.ILicenseResultListener;
import com.lanrino.ioioscript.ILicensingService;

public abstract class LicensingServiceStub extends Binder implements ILicensingService {
  /**
   * Returns null for a null binder, and the object itself when it lives in this process under the
   * queried descriptor. Any other binder gets a new proxy.
   */
  public static ILicensingService asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }
    IInterface iin = obj.queryLocalInterface("com.lanrino.ioioscript.ILicensingService");
    if (iin != null && (iin instanceof ILicensingService)) {
      return (ILicensingService) iin;
    }
    return new LicensingServiceProxy(obj);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Code 1 reads the nonce, package name and listener in the order the proxy wrote them; unknown
    // codes fall through to Binder's default handling.
    switch (code) {
      case INTERFACE_TRANSACTION:
        reply.writeString("com.android.vending.licensing.ILicensingService");
        return true;
      case 1: // checkLicense
        data.enforceInterface("com.android.vending.licensing.ILicensingService");
        long nonce = data.readLong();
        String packageName = data.readString();
        ILicenseResultListener listener =
            LicenseCallbackBase.asInterface(data.readStrongBinder());
        checkLicense(nonce, packageName, listener);
        return true;
    }
    return super.onTransact(code, data, reply, flags);
  }
}

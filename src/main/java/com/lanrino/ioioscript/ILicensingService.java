package com.lanrino.ioioscript;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The market's licensing service: checks this package's licence and answers on the listener.
 */
public interface ILicensingService extends IInterface {

	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;
}

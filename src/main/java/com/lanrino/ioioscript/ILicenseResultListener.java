package com.lanrino.ioioscript;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the licensing service's signed answer.
 */
public interface ILicenseResultListener extends IInterface {

	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;
}

/*
 * Contract for deciding whether a device, given by its ID string, may run, answered as a
 * LicenseStatus.
 */
package com.lanrino.ioioscript;

import unnamed.LicenseStatus;

public interface DeviceLimiter {
	public LicenseStatus isDeviceAllowed(String deviceID);
}

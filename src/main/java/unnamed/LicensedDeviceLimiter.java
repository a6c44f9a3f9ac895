/*
 * Reports every device ID as licensed, without examining the ID.
 */
package unnamed;

import com.lanrino.ioioscript.DeviceLimiter;

public final class LicensedDeviceLimiter implements DeviceLimiter {

	@Override
	public LicenseStatus isDeviceAllowed(String deviceId) {
		return LicenseStatus.LICENSED;
	}

}

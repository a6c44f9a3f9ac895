package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the apps on the device.
 */
public final class DeviceCheck {

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flags 0 because only presence matters. NameNotFoundException is the not-installed
			// answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether the host app is the SmartWatch 2's (its package is named for it). */
	public static boolean isSmartWatch2Host(Context context, String hostPackage) {
		return hostPackage != null && hostPackage.toLowerCase().indexOf("smartwatch2") >= 0;
	}
}

package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanrino.ioioscript.IOIOScript;

/**
 * The device's own network addresses on Wi-Fi.
 */
public final class NetUtils {

	/** The Wi-Fi IP address, dotted, or "0.0.0.0" when not connected. */
	public static String getIpAddress(IOIOScript script) {
		int ip = wifi(script).getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public static String getMacAddress(IOIOScript script) {
		return wifi(script).getMacAddress();
	}

	private static WifiInfo wifi(IOIOScript script) {
		// Uses the application context's Wi-Fi service. getConnectionInfo describes the current
		// connection.
		return ((WifiManager) script.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	}
}

package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for the USB serial driver library's prober (no registry serves it): finds the first
 * attached CDC-ACM device that this app may open.
 */
public final class SerialDriverProber {

	public static SerialDriver findDriver(UsbManager manager) {
		for (UsbDevice device : manager.getDeviceList().values()) {
			if (!isSerial(device)) continue;
			UsbDeviceConnection connection = manager.openDevice(device);
			if (connection != null) return new SerialDriver(device, connection);
		}
		return null;
	}

	private static boolean isSerial(UsbDevice device) {
		if (device.getDeviceClass() == UsbConstants.USB_CLASS_COMM) return true;
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			int c = device.getInterface(i).getInterfaceClass();
			if (c == UsbConstants.USB_CLASS_COMM || c == UsbConstants.USB_CLASS_CDC_DATA) return true;
		}
		return false;
	}
}

package unnamed;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a CDC-ACM USB serial device on Robolectric's USB shadows: attach() plugs it in,
 * and the device then reads what the app sends, sends bytes to the app, and keeps the last
 * line coding (baud rate, stop bits, parity, data bits) the app set.
 */
public final class UsbDeviceStandIn {

	private static volatile UsbDeviceConnection connection;
	private static volatile byte[] lineCoding;

	/** Plugs the device in, with permission for this app. */
	public static UsbDevice attach(UsbManager manager) {
		connection = null;
		lineCoding = null;
		UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
		control.setEndpoints(new Parcelable[0]);
		UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
		data.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 0);
		configuration.setInterfaces(new Parcelable[] { control, data });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x0043,
				UsbConstants.USB_CLASS_COMM, 0, 0, "maker", "serial board", "1.0",
				new UsbConfiguration[] { configuration }, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return "1";
					}
				});
		shadowOf(manager).addOrUpdateUsbDevice(device, true);
		return device;
	}

	/** Reads n bytes the app sent. */
	public static byte[] read(int n) throws IOException {
		byte[] data = new byte[n];
		shadowOf(connection).readOutgoingData(data);
		return data;
	}

	/** What the app sent that nobody read yet; nothing when it opened no connection. */
	public static byte[] sent() throws IOException {
		return connection == null ? new byte[0] : read(shadowOf(connection).getOutgoingDataStream().available());
	}

	/** Sends bytes to the app, on the connection it opened last. */
	public static void send(byte[] data) {
		((Connection) org.robolectric.shadow.api.Shadow.extract(connection)).toApp.add(data);
	}

	public static byte[] lineCoding() {
		return lineCoding;
	}

	@Implements(UsbManager.class)
	public static class Manager extends ShadowUsbManager {
		@Implementation
		protected UsbDeviceConnection openDevice(UsbDevice device) {
			return connection = super.openDevice(device);
		}
	}

	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {
		private final BlockingQueue<byte[]> toApp = new LinkedBlockingQueue<byte[]>();

		@Implementation
		protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length,
				int timeout) {
			// Every control request succeeds with its full length here, and only request 0x20's
			// buffer is kept; a real connection can fail with a negative result.
			if (request == 0x20) lineCoding = buffer.clone();
			return length;
		}

		/** A bulk read answers with what the device has sent, or -1 when nothing came in time. */
		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			if (endpoint.getDirection() != UsbConstants.USB_DIR_IN)
				return super.bulkTransfer(endpoint, buffer, length, timeout);
			try {
				byte[] data = toApp.poll(timeout, TimeUnit.MILLISECONDS);
				if (data == null) return -1;
				System.arraycopy(data, 0, buffer, 0, data.length);
				return data.length;
			} catch (InterruptedException e) {
				return -1;
			}
		}
	}
}

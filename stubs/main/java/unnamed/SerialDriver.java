package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * Stand-in for the USB serial driver library UsbSerial was written against, which no registry
 * serves: a CDC-ACM serial port on android.hardware.usb (line coding over the control
 * interface, bulk transfers in and out over the data interface).
 */
public class SerialDriver {

	private final UsbDevice device;
	private final UsbDeviceConnection connection;
	private UsbInterface controlInterface;
	private UsbInterface dataInterface;
	private UsbEndpoint readEndpoint;
	private UsbEndpoint writeEndpoint;

	public SerialDriver(UsbDevice device, UsbDeviceConnection connection) {
		this.device = device;
		this.connection = connection;
	}

	/** Claims the interfaces, finds the bulk endpoints and raises DTR and RTS. */
	public void open() throws IOException {
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface iface = device.getInterface(i);
			if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null)
				controlInterface = iface;
			else if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && dataInterface == null)
				dataInterface = iface;
		}
		if (dataInterface == null) dataInterface = device.getInterface(device.getInterfaceCount() - 1);
		if (controlInterface == null) controlInterface = dataInterface;
		if (!connection.claimInterface(controlInterface, true)
				|| (dataInterface != controlInterface && !connection.claimInterface(dataInterface, true)))
			throw new IOException("Could not claim the serial interfaces");
		for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
			UsbEndpoint ep = dataInterface.getEndpoint(i);
			if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
			if (ep.getDirection() == UsbConstants.USB_DIR_IN) readEndpoint = ep;
			else writeEndpoint = ep;
		}
		if (readEndpoint == null || writeEndpoint == null)
			throw new IOException("No bulk endpoints on the serial device");
		control(0x22, 0x03, null); // SET_CONTROL_LINE_STATE: DTR and RTS on
	}

	/** Parity: 0 none, 1 odd, 2 even, 3 mark, 4 space. */
	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
		byte stop = (byte) (stopBits == 2 ? 2 : stopBits == 3 ? 1 : 0); // 3 stands for 1.5 stop bits
		byte[] lineCoding = { (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
				(byte) (baudRate >> 24), stop, (byte) parity, (byte) dataBits };
		control(0x20, 0, lineCoding); // SET_LINE_CODING
	}

	private void control(int request, int value, byte[] data) throws IOException {
		int length = data == null ? 0 : data.length;
		if (connection.controlTransfer(0x21, request, value, controlInterface.getId(), data, length, 5000) < 0)
			throw new IOException("Control transfer " + request + " failed");
	}

	/** Waits up to timeoutMillis for data; returns the count read, 0 when none came. */
	public int read(byte[] dest, int timeoutMillis) throws IOException {
		return Math.max(0, connection.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis));
	}

	public int write(byte[] src, int timeoutMillis) throws IOException {
		int count = connection.bulkTransfer(writeEndpoint, src, src.length, timeoutMillis);
		if (count < 0) throw new IOException("Write failed");
		return count;
	}

	public void close() {
		connection.releaseInterface(dataInterface);
		if (controlInterface != dataInterface) connection.releaseInterface(controlInterface);
		connection.close();
	}
}

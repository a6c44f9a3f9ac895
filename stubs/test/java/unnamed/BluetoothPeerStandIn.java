package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

import java.io.DataInputStream;
import java.io.OutputStream;

/**
 * Stand-in for the remote end of a Bluetooth serial link: the RFCOMM socket the app opens is
 * Robolectric's shadowed socket, and the peer reads what the app writes and writes what it reads.
 */
@Implements(BluetoothDevice.class)
public class BluetoothPeerStandIn extends ShadowBluetoothDevice {

	private static volatile BluetoothSocket socket;
	/** The address of the device whose socket the app opened last. */
	public static volatile String address;

	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocket(int port) {
		address = device.getAddress();
		// The port is ignored here, unlike the platform, which ties the socket to that RFCOMM
		// channel; each call replaces the socket the peer streams use.
		socket = Shadow.newInstanceOf(BluetoothSocket.class);
		return socket;
	}

	/** Waits until the app has opened its socket. */
	public static void awaitSocket() throws InterruptedException {
		for (int i = 0; socket == null && i < 100; i++) Thread.sleep(50);
		if (socket == null) throw new IllegalStateException("the app opened no Bluetooth socket");
	}

	/** What the app wrote. */
	public static DataInputStream fromApp() {
		return new DataInputStream(shadowOf(socket).getOutputStreamSink());
	}

	/** Bytes the app will read. */
	public static OutputStream toApp() {
		return shadowOf(socket).getInputStreamFeeder();
	}

	/** A new peer, paired under name beside those paired before, with Bluetooth on. */
	public static void pair(String name, String address) {
		socket = null;
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		java.util.Set<BluetoothDevice> bonded = new java.util.HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
	}
}

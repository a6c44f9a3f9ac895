package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a LEGO NXT brick (its address starts 00:16:53) at the far end of the Bluetooth
 * serial link: records each telegram the app sends and answers those that want a reply. Sensor
 * readings answer with the value set for the port; motors are always idle.
 */
public final class NxtBrickStandIn extends Thread {

	private final BlockingQueue<byte[]> telegrams = new LinkedBlockingQueue<byte[]>();
	private final int[] sensorValues = new int[4];

	public NxtBrickStandIn() {
		setDaemon(true);
		start();
	}

	public void setSensorValue(int port, int value) {
		sensorValues[port] = value;
	}

	/** The next telegram the brick received (type, command, data), or null after the timeout. */
	public byte[] next(long millis) throws InterruptedException {
		return telegrams.poll(millis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void run() {
		try {
			BluetoothPeerStandIn.awaitSocket();
			if (!BluetoothPeerStandIn.address.startsWith("00:16:53")) return; // not a LEGO brick's link
			DataInputStream in = BluetoothPeerStandIn.fromApp();
			OutputStream out = BluetoothPeerStandIn.toApp();
			while (true) {
				int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
				byte[] telegram = new byte[length];
				in.readFully(telegram);
				telegrams.add(telegram);
				if ((telegram[0] & 0x80) != 0) continue; // no reply wanted
				byte[] reply = reply(telegram);
				out.write(new byte[] { (byte) reply.length, (byte) (reply.length >> 8) });
				out.write(reply);
				out.flush();
			}
		} catch (Exception e) {
			// the link closed
		}
	}

	private byte[] reply(byte[] telegram) {
		// Every reply is 64 bytes with status 0; a real brick sizes each reply to its command.
		byte[] reply = new byte[64];
		reply[0] = 0x02;
		reply[1] = telegram[1];
		if (telegram[1] == 0x07) { // GET_INPUT_VALUES
			int port = telegram[2];
			reply[3] = (byte) port;
			reply[4] = 1;
			reply[12] = (byte) sensorValues[port];
			reply[13] = (byte) (sensorValues[port] >> 8);
		}
		return reply;
	}
}

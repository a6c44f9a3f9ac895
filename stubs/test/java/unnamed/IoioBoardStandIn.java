package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for an IOIO board: connects to IOIOLib's socket connection on 127.0.0.1:4545, makes
 * the handshake, then records each command the host sends and answers what needs an answer
 * (a UART opens with room to send, a digital input reports its level, each sampled analog pin
 * reports half scale), and hangs up on a soft close.
 */
public final class IoioBoardStandIn extends Thread {

	private final BlockingQueue<byte[]> commands = new LinkedBlockingQueue<byte[]>();
	private final Set<Integer> analogPins = new LinkedHashSet<Integer>();
	private Socket socket;
	private OutputStream out;

	public IoioBoardStandIn() {
		setDaemon(true);
		start();
	}

	/** The next command the board received, opcode first, or null after the timeout. */
	public byte[] next(long millis) throws InterruptedException {
		return commands.poll(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits for the next command with the given opcode, skipping others. */
	public byte[] waitFor(int opcode, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		for (byte[] c; (c = next(end - System.currentTimeMillis())) != null;)
			if (c[0] == opcode) return c;
		return null;
	}

	/** Sends bytes to the host as the board does (for instance UART data or pin reports). */
	public synchronized void send(byte... data) throws IOException {
		out.write(data);
		out.flush();
	}

	public void close() throws IOException {
		if (socket != null) socket.close();
	}

	@Override
	public void run() {
		try {
			for (int tries = 0; socket == null; tries++) {
				try {
					socket = new Socket("127.0.0.1", 4545);
				} catch (IOException e) {
					if (tries > 100) throw e;
					Thread.sleep(100);
				}
			}
			out = socket.getOutputStream();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			send(concat(new byte[] { 0x00, 'I', 'O', 'I', 'O' }, "SPRK0020IOIO0400IOIO0500".getBytes()));
			while (true) {
				int opcode = in.read();
				if (opcode < 0 || opcode == 0x1D) break; // end of stream, or SOFT_CLOSE: the board hangs up
				byte[] args = new byte[argCount(opcode)];
				in.readFully(args);
				if (opcode == 0x0E) {                // UART_DATA: the header gives the count that follows
					byte[] data = new byte[(args[0] & 0x3F) + 1];
					in.readFully(data);
					args = concat(args, data);
				}
				commands.add(concat(new byte[] { (byte) opcode }, args));
				answer(opcode, args);
			}
			socket.close();
		} catch (Exception e) {
			// the host closed the connection
		}
	}

	private static int argCount(int opcode) {
		switch (opcode) {
		case 0x02: return 8;                 // CHECK_INTERFACE
		case 0x03: case 0x04: case 0x05: case 0x06: case 0x0B: case 0x0C: case 0x0E: return 1;
		case 0x08: case 0x0F: return 2;      // SET_PIN_PWM, SET_PIN_UART
		case 0x09: case 0x0A: case 0x0D: return 3; // PWM duty cycle and period, UART_CONFIG
		default: return 0;
		}
	}

	private void answer(int opcode, byte[] args) throws IOException {
		// Every interface ID is answered as supported; a real board accepts only the IDs its
		// firmware implements.
		if (opcode == 0x02) send((byte) 0x02, (byte) 0x01);           // interface supported
		else if (opcode == 0x0D && (args[1] | args[2]) != 0) {        // UART opened: room for 256 bytes
			int uart = (args[0] >> 6) & 3;
			// The room is always 256 bytes here; a real board reports what its buffer actually has
			// free.
			send((byte) 0x0D, (byte) (0x80 | uart), (byte) 0x0F, (byte) (uart | (256 << 2)), (byte) (256 >> 6));
		} else if (opcode == 0x06) {                                   // change notify: report the pin low
			// A real board reports the level it reads; here the first report is always low.
			send((byte) 0x04, (byte) ((args[0] >> 2) << 2));
		} else if (opcode == 0x0C) {                                   // analog sampling: the pins sampled, then their levels
			if (args[0] < 0) analogPins.add(args[0] & 0x3F); else analogPins.remove(args[0] & 0x3F);
			ByteArrayOutputStream report = new ByteArrayOutputStream();
			report.write(0x0C);
			report.write(analogPins.size());
			for (int pin : analogPins) report.write(pin);
			report.write(0x0B);
			for (int i = 0; i < analogPins.size(); i++) {
				if (i % 4 == 0) report.write(0);                       // the low two bits of the next four levels
				report.write(0x80);                                    // the high eight: 512 of 1023
			}
			send(report.toByteArray());
		}
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}

package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the USB serial driver library's I/O manager (no registry serves it): run() reads
 * the port until stop() and hands what comes in to the listener; writeAsync sends without
 * waiting for the read loop.
 */
public class SerialIoManager implements Runnable {

	private final SerialDriver driver;
	private final DataListener listener;
	private volatile boolean running = true;

	public SerialIoManager(SerialDriver driver, DataListener listener) {
		this.driver = driver;
		this.listener = listener;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[4096];
		try {
			while (running) {
				int count = driver.read(buffer, 200);
				if (count > 0) listener.onData(Arrays.copyOf(buffer, count));
			}
		} catch (Exception e) {
			if (running) listener.onError(e);
		}
	}

	public void stop() {
		running = false;
	}

	public void writeAsync(byte[] data) {
		try {
			// Writes at once on the caller's thread; the library's writeAsync only queues data for
			// run() to send.
			driver.write(data, 1000);
		} catch (IOException e) {
			listener.onError(e);
		}
	}
}

package com.lanrino.ioioscript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.SonyHostStandIn;

/**
 * Starts the watch extension through the Sony host stand-in, runs its watch script (assets/sw.js),
 * touches the watch, and writes each image sent to the watch as a PNG file.
 *
 *   mvn -B -q test -Dtest=WatchStart [-Dout=watch-images]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

	@Test
	public void start() throws Exception {
		SonyHostStandIn host = new SonyHostStandIn(RuntimeEnvironment.getApplication());
		host.start();
		// Lets the start intents and the script's posted work run before the watch is touched.
		idle(1000);
		host.touch(0, 64, 64);
		idle(1000);
		host.stop();
		Start.writeWatchImages(host);
		System.out.println("Other requests to the host: " + host.requests);
	}

	/**
	 * Runs the main looper's queued tasks every 10 ms for ms of wall-clock time, so that work
	 * posted later, or from other threads, still gets run.
	 */
	private static void idle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10))
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}

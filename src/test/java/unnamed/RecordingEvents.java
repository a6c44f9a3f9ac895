/*
 * Turns each IEvent callback into one string on a blocking queue, so the test thread can wait for
 * what another thread reported. next waits up to ten seconds and gives null when nothing came.
 */
package unnamed;

import com.lanrino.ioioscript.IEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Collects what a script object reports, as the script would get it. */
class RecordingEvents implements IEvent {

	final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	public void OnEvent(String functionCall) { calls.add(functionCall); }

	public void OnEvent(String id, String func, String args) { calls.add(func + "(" + args + ")"); }

	public void OnError(String message) { calls.add("error: " + message); }

	public void OnDebug(String message) { calls.add("debug: " + message); }

	String next() throws InterruptedException {
		return calls.poll(10, TimeUnit.SECONDS);
	}
}

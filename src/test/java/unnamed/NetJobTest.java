/*
 * Tests NetClient directly against a loopback ServerSocket opened fresh before each test. It
 * covers framed TCP text both ways, a UDP datagram sent to itself, and a file received from a
 * frame. Callbacks are read in order from RecordingEvents. connect waits for OnCon(true) before a
 * test accepts the peer socket.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Net job over TCP and UDP on 127.0.0.1: text, datagrams, files and downloads. */
@RunWith(RobolectricTestRunner.class)
public class NetJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final RecordingEvents events = new RecordingEvents();
	private Activity activity;
	private ServerSocket server;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void stop() throws Exception {
		server.close();
	}

	/**
	 * connectAsync returns at once. events.next waits for the connect callback, so the returned
	 * client is connected.
	 */
	private NetClient connect(NetClient net) throws Exception {
		net.setConnectCallback("OnCon");
		net.connectAsync("127.0.0.1", server.getLocalPort());
		assertEquals("OnCon(true)", events.next());
		return net;
	}

	/** A length-prefixed frame, as sendData writes and receiveText reads. */
	private static byte[] frame(byte[] data) {
		// The four-byte header holds the length little-endian in bytes 0 and 1, with bytes 2 and 3
		// left zero. Ten data bytes give a header of 10, 0, 0, 0 and 14 bytes in all.
		byte[] framed = new byte[data.length + 4];
		framed[0] = (byte) data.length;
		framed[1] = (byte) (data.length >> 8);
		System.arraycopy(data, 0, framed, 4, data.length);
		return framed;
	}

	@Test
	public void textGoesOutFramedAndComesBackOverTcp() throws Exception {
		NetClient net = connect(new NetClient(activity, events, "TCP"));
		Socket peer = server.accept();
		net.sendData("héllo", "UTF-8");
		DataInputStream in = new DataInputStream(peer.getInputStream());
		byte[] header = new byte[4];
		in.readFully(header);
		// 'héllo' is six UTF-8 bytes since é takes two, so the header's first byte alone gives the
		// length.
		byte[] text = new byte[header[0]];
		in.readFully(text);
		assertEquals("héllo", new String(text, "UTF-8"));

		peer.getOutputStream().write(frame("back".getBytes("UTF-8")));
		assertEquals("back", net.receiveText("UTF-8"));
		net.disconnect();
		peer.close();
	}

	@Test
	public void aDatagramSentToItselfIsReceived() throws Exception {
		NetClient net = new NetClient(activity, events, "UDP");
		int port = server.getLocalPort(); // a free port number
		// The server is closed again in stop(), which has no effect on a socket already closed.
		server.close();
		net.sendDatagram("ping", "UTF-8", "127.0.0.1", port);
		assertEquals("ping", net.receiveDatagram("UTF-8", port, 5000));
	}

	@Test
	public void aFileIsReceivedAndADownloadIsReportedDone() throws Exception {
		File target = new File(folder.getRoot(), "song.mp3");
		NetClient net = connect(new NetClient(activity, events, "TCP"));
		Socket peer = server.accept();
		OutputStream out = peer.getOutputStream();
		out.write(frame("0123456789".getBytes()));
		// receiveFile writes the frame's data to the target path and returns its length, 10.
		assertEquals(10, net.receiveFile(target.getPath(), true));
		assertEquals("0123456789", new String(Files.readAllBytes(target.toPath())));

		net.setDownloadCallback("OnDownload");
		net.downloadFile(target.getPath());
		NotificationManager notifications = (NotificationManager) activity.getSystemService("notification");
		// downloadFile posts a notification with a custom content view before any data arrives.
		assertNotNull(shadowOf(notifications).getAllNotifications().get(0).contentView);
		out.write(frame("abc".getBytes()));
		// Once the three-byte frame is received, the download callback reports its size, 3, and
		// the file now holds only abc.
		assertEquals("OnDownload(3)", events.next());
		assertEquals("abc", new String(Files.readAllBytes(target.toPath())));
		peer.close();
	}
}

/*
 * Provides a TCP client connection to scripts through INetComms. Open closes any earlier socket,
 * connects, and caches the socket's input and output streams. Send and both Receive overloads use
 * those streams; on any failure they call Close and rethrow as RuntimeException, leaving the
 * object disconnected. Close releases output, input and socket in that order and nulls each field,
 * so repeated calls are harmless. Timeouts are given in seconds, while the socket stores
 * milliseconds.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.INetComms;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public final class TcpSocketComms implements IBase, INetComms {
	private static String tag = "Nxt";

	private Activity activity;
	private Socket socket;
	private InputStream input;
	private OutputStream output;

	public TcpSocketComms(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void Close() {
		try {
			Log.d(tag, "Closing TCP socket...");
			if (output != null) {
				output.close();
				output = null;
			}
			if (input != null) {
				input.close();
				input = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			Log.e(tag, "Failed to close socket.", e);
			socket = null;
		}
	}

	@Override
	public final float GetTimeout() {
		float timeout = 0;
		try {
			// Converts milliseconds to seconds; with no socket, the exception is logged and 0 is
			// returned.
			timeout = socket.getSoTimeout() / 1000.0f;
		} catch (Exception e) {
			Log.e(tag, "Failed to get timeout.", e);
		}

		return timeout;
	}

	@Override
	public final boolean IsConnected() {
		// Close nulls the field, so this reports false after Close or a failed Open.
		boolean isConnected = socket == null ? false : socket.isConnected();
		
		return isConnected;
	}

	@Override
	public final boolean IsEnabled() {
		boolean wifiEnabled;
		
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Reports whether the Wi-Fi network type is available, not whether it is connected.
		wifiEnabled = networkInfo.isAvailable();
		return wifiEnabled;
	}

	@Override
	public final boolean IsFound(String name) {
		return true;
	}

	@Override
	public final boolean Open(String address, int port) {
		boolean isConnected = true;
		try {
			Close();

			Log.d(tag, "Opening TCP socket...");
			socket = new Socket();
	        SocketAddress socketAddress = new InetSocketAddress(address, port);
	        
	        // Waits at most 7 seconds to connect, and reads then time out after 3 seconds. Linger
	        // 0 makes close reset the connection instead of waiting for unsent data.
	        socket.connect(socketAddress, 7000);
	        socket.setSoTimeout(3000);
	        socket.setSoLinger(true, 0);

	        output = socket.getOutputStream();
	        input = socket.getInputStream();
	        Log.d(tag, "Connected.");
		} catch (Exception e) {
			Log.e(tag, "Open socket failed!", e);
			Close();
			isConnected = false;
		}

		return isConnected;
	}
	
	@Override
	public final int Receive(byte[] buffer) {
		// Returns the byte count or -1 at end of stream. A read timeout is an exception like any
		// other, so it also closes the connection.
		int bytesRead = -1;
		try {
			Log.d(tag, "Receiving socket data...");
			bytesRead = input.read(buffer);
		} catch (Exception e) {
			Log.e(tag, "Receive failed.", e);
			Close();
			throw new RuntimeException(e);
		}
		return bytesRead;
	}

	@Override
	public final void Receive(byte[] buffer, int bytesRequested) {
		try {
			Log.d(tag, "Receiving socket data.  bytesToRead=" + bytesRequested);
			int bytesRead = 0, bytesRemaining = bytesRequested;
			
			while (bytesRemaining > 0) {
				// The offset is the number of bytes already read: with 10 requested and 4
				// remaining, the next read fills from index 6.
				bytesRead = input.read(buffer, bytesRequested - bytesRemaining, bytesRemaining);
				if (bytesRead == -1) {
	    		  // End of stream before all bytes arrive counts as an error, so callers get all
	    		  // bytesRequested bytes or an exception.
	    		  throw new RuntimeException("EOS");
				}
				bytesRemaining -= bytesRead;
				Log.d(tag, "  bytes remaining = " + bytesRemaining);
			}
		} catch (Exception e) {
			Log.e(tag, "Receive failed.", e);
			Close();
			throw new RuntimeException(e);
		}
	    Log.v(tag, "IN: " + buffer);
	}
	
	@Override
	public final void RequestEnable() {
	}

	@Override
	public final void Send(byte[] buffer, boolean flush) {
		try {
			Log.d(tag, "Sending socket data...");
			output.write(buffer);
			if (flush) {
				output.flush();
			}
		} catch (Exception e) {
			Log.e(tag, "Send failed.", e);
			Close();
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public final void SetId(String id) {
	}

	@Override
	public final void SetTimeout(float timeout) {
		try {
			// Converts seconds to milliseconds: 1.5 becomes 1500, smaller fractions are truncated,
			// and 0 means no timeout. Without a socket the exception is only logged.
			socket.setSoTimeout((int) (timeout * 1000));
		} catch (Exception e) {
			Log.e(tag, "Failed to set timeout.", e);
		}
	}
}

/*
 * Wraps one RFCOMM socket to a Bluetooth device. It is exposed both through the INetComms calls
 * and through lower-case methods that BluetoothBridge and ReceiveLoop use directly. connect must
 * succeed before send, receive or readByte, since those use the streams it opens. Read and write
 * failures close the socket and are rethrown as an unchecked RuntimeException. connect returns
 * false on I/O failure, and Open also turns any other exception into false.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import com.lanrino.ioioscript.INetComms;

public final class BluetoothHelper implements INetComms
{
	private static String TAG = "Nxt";

	private BluetoothAdapter adapter = null;
	private BluetoothSocket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	private BluetoothDevice device;
	private Context context;
	private float timeout;

	public BluetoothHelper(Context context)
	{
		this.context = context;
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	// The net client's INetComms calls, on the Bluetooth serial socket (the port is the RFCOMM channel).
	@Override
	public final boolean Open(String address, int port)
	{
		try
		{
			return connect(address, port);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Connection failed!", e);
			return false;
		}
	}

	@Override
	public final void Close() { disconnect(); }

	@Override
	public final boolean IsConnected() { return isConnected(); }

	@Override
	public final boolean IsEnabled() { return isEnabled(); }

	@Override
	public final boolean IsFound(String name) { return isPaired(name); }

	@Override
	public final void RequestEnable()
	{
		// Starting the system enable prompt needs an Activity, so with any other Context this does
		// nothing.
		if (context instanceof Activity) requestEnable((Activity) context);
	}

	@Override
	public final void Send(byte[] buffer, boolean flush) { send(buffer, flush); }

	@Override
	public final int Receive(byte[] buffer) { return receive(buffer); }

	@Override
	public final void Receive(byte[] buffer, int bytesRequested)
	{
		// Loops because one read may return fewer bytes than asked. For example, asking for 10
		// bytes and getting 4, then 6, fills the buffer in two passes. End of stream (-1) throws
		// instead of looping forever.
		int done = 0;
		while (done < bytesRequested)
		{
			int read;
			try
			{
				read = this.inputStream.read(buffer, done, bytesRequested - done);
			}
			catch (IOException e)
			{
				this.disconnect();
				throw new RuntimeException(e);
			}
			if (read < 0) throw new RuntimeException("EOS");
			done += read;
		}
	}

	/** Bluetooth sockets have no read timeout: the value is only kept for GetTimeout. */
	@Override
	public final void SetTimeout(float timeout) { this.timeout = timeout; }

	@Override
	public final float GetTimeout() { return timeout; }

	public final int receive(byte[] buffer)
	{
		int read = -1;
		try
		{
			Log.d(TAG, "Receiving socket data...");
			// Returns however many bytes one read yields, which may be fewer than the buffer
			// holds, or -1 at end of stream.
			read = this.inputStream.read(buffer);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Receive failed.", e);
			this.disconnect();
			throw new RuntimeException(e);
		}

		Log.v(TAG, "IN: " + buffer);
		return read;
	}

	/**
	 * Synchronized so that writes from different threads do not interleave. The flush happens
	 * whatever blockUntilSent says.
	 */
	public final synchronized void send(byte[] data, boolean blockUntilSent)
	{
		try
		{
			Log.d(TAG, "Sending socket data...");
			this.outputStream.write(data);
			this.outputStream.flush();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Send failed.", e);
			this.disconnect();
			throw new RuntimeException(e);
		}

		Log.v(TAG, "OUT: " + data);
	}

	public final static void requestEnable(Activity activity)
	{
		Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(i, 0);
	}

	public final boolean isEnabled()
	{
		return adapter.isEnabled();
	}

	public final boolean isPaired(String btMAC)
	{
		boolean devFound = false;
		Log.d(TAG, "Finding BT device.");
		Set<BluetoothDevice> bondedDevices = this.adapter.getBondedDevices();
		Iterator<BluetoothDevice> iter = bondedDevices.iterator();
		while (iter.hasNext())
		{
			BluetoothDevice device = iter.next();
			// Compares btMAC against each bonded device's name, ignoring case, not against its
			// address.
			if (device.getName().compareToIgnoreCase(btMAC) == 0)
			{
				devFound = true;
				break;
			}
		}
		return devFound;
	}

	public final boolean connect(String btMAC, int channel) 
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		try
		{
			// Any earlier connection is closed before a new one is opened.
			this.disconnect();

			boolean bOk = false;

			if (this.adapter.isEnabled() == false)
			{
				Log.d(TAG, "Bluetooth not enabled!");
			}
			else
			{
				// Test whether the argument is actually a bt MAC address
				// or rather the name of the device we are looking for
				if (btMAC.indexOf(":") == -1)
				{
					Log.d(TAG, "Finding BT address for " + btMAC);
					Set<BluetoothDevice> bondedDevices = this.adapter.getBondedDevices();
					Iterator<BluetoothDevice> iter = bondedDevices.iterator();
					boolean devFound = false;
					while (iter.hasNext())
					{
						BluetoothDevice device = iter.next();
						if (device.getName().compareToIgnoreCase(btMAC) == 0)
						{
							btMAC = device.getAddress();
							devFound = true;
							break;
						}
					}

					if (!devFound)
					{
						btMAC = null;
					}
				}

				this.device = btMAC == null ? null : this.adapter.getRemoteDevice(btMAC);
				if (this.device == null)
				{
					Log.d(TAG, "Bluetooth device '" + btMAC + "' not found!");
				}
				else 
				{
					// Try to use the insecure method
					Log.d(TAG, "Opening BT socket...");
							
					final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
					// The socket-creating method is looked up by reflection. If it is absent,
					// NoSuchMethodException reaches the caller, since only IOException is caught
					// here. A channel of zero or less falls back to channel 1.
					Method m = this.device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
					this.socket = (BluetoothSocket) m.invoke(this.device, channel>0 ? channel : 1);
					
					// Blocks until the link is up or fails with IOException; the streams are taken
					// only after it succeeds.
					this.socket.connect();
					this.outputStream = this.socket.getOutputStream();
					this.inputStream = this.socket.getInputStream();
					Log.d(TAG, "Connected.");
					bOk = true;
				}
			}

			return bOk;
		}
		catch (IOException e)
		{
			Log.e(TAG, "Connection failed!", e);
			this.disconnect();
			return false;
		}
	}

	public final boolean isConnected()
	{
		// Only checks that a socket object exists; it does not probe the link.
		return (this.socket != null);
	}

	public final void disconnect()
	{
		try
		{
			if (this.socket != null)
			{
				this.socket.close();
				// If close throws, socket is not cleared, so isConnected keeps returning true.
				this.socket = null;
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Failed to close socket.", e);
		}
	}

	public final byte readByte()
	{
		try {
			// Blocks for one byte; the int from read is narrowed to a byte.
			return (byte)this.inputStream.read();
		} catch (IOException e) {
			Log.e(TAG, "Read failed.", e);
			this.disconnect();
			throw new RuntimeException(e);
		}
	}
}

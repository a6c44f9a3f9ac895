/*
 * Bridges a script to a Bluetooth serial link. The mode chosen at construction (text, hex or int)
 * decides how write turns strings into bytes and how the ReceiveLoop thread renders incoming
 * bytes. connect hands the blocking socket setup to a ConnectTask thread, which reports through
 * the onConnect handler and then calls startReceiving. The receive thread shares running, buffer,
 * lastReadTime and the marker and block settings with this object.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IEvent;

/**
 * A component that communicates with Bluetooth devices over "wireless serial".
 */
public class BluetoothBridge
{
	static String TAG = "Nxt";

	boolean running = false;
	volatile String buffer = "";
	String onConnectEvent;
	String onDataEvent;
	String startMarker = null;
	String endMarker = null;
	int blockSize = 1;
	boolean hexMode = false;
	boolean textMode = false;
	long timeout = 0;
	long lastReadTime = 0;
	String id;

	BluetoothHelper bluetooth;
	IEvent events;
	
	/**
	 * Creates a new component that exchanges data in the given mode.
	 * 
	 * @param context
	 *            the context used for the Bluetooth connection
	 * @param events
	 *            the event handler that will raise events for this component
	 * @param mode
	 *            "hex", "int" or otherwise text
	 */
	public BluetoothBridge(Context context, IEvent events, String mode)
	{
		this.events = events;
		// Modes are matched by substring, and "hex" is tested first. Int mode leaves textMode and
		// hexMode both false, which is how the other methods recognise it.
		mode = mode.toLowerCase();
		if (mode.indexOf("hex") >= 0)
		{
			this.hexMode = true;
		}
		else if (mode.indexOf("int") >= 0)
		{
			this.textMode = this.hexMode = false;
		}
		else
		{
			this.textMode = true;
		}

		this.bluetooth = new BluetoothHelper(context);
	}

	public final void setTimeout(long milliSeconds)
	{
		this.timeout = milliSeconds;
	}
	
	public final void requestEnable(Activity activity)
	{
		this.bluetooth.requestEnable(activity);
	}

	public final void setId(String id)
	{
		this.id = id;
	}

	public final void configureMarkers(String how, String first, String second)
	{
		try
		{
			how = how.toLowerCase();
			// "size" is tested before "end", and "start-end" also contains "end", so both marker
			// forms go through the second branch. A parse error is swallowed, leaving the settings
			// as far as they got.
			if (how.indexOf("size") >= 0)
			{
				this.blockSize = Integer.parseInt(first);
			}
			else if (how.indexOf("end") >= 0)
			{
				if (!this.textMode && !this.hexMode)
				{
					// In int mode a marker is stored in the 0x-prefixed hex form that the receive
					// loop produces, e.g. "255" becomes "0xff".
					this.endMarker = "0x" + Integer.toHexString(Integer.parseInt(first));
				}
				else
				{
					this.endMarker = first;
				}

				Log.d(BluetoothBridge.TAG, "BTS: end = " + this.endMarker);
				if (how.indexOf("start-end") >= 0)
				{
					if (!this.textMode && !this.hexMode)
					{
						this.startMarker = "0x" + Integer.toHexString(Integer.parseInt(second));
					}
					else
					{
						this.startMarker = second;
					}
					
					// With start-end the first value is the start marker
					String temp = this.startMarker;
					// After the swap the first argument is the start marker and the second is the
					// end marker, e.g. ("start-end","<",">") in text mode gives start "<" and end
					// ">".
					this.startMarker = this.endMarker;
					this.endMarker = temp;
				}

				Log.d(BluetoothBridge.TAG, "BTS: start = " + this.startMarker);
			}
			else
			{
				// Any other value of how resets to unframed delivery of single bytes.
				this.blockSize = 1;
				this.startMarker = this.endMarker = null;
			}
		}
		catch (Exception ex)
		{
		}
	}

	public final boolean isEnabled()
	{
		boolean bOk = false;
		try
		{
			bOk = this.bluetooth.isEnabled();
		}
		catch (Exception e)
		{
			this.events.OnError("IsEnabled failed: " + e.toString());
		}

		return bOk;
	}

	public final boolean connect(String btMAC, int channel)
	{
		// Returns true at once; the real outcome arrives later through the onConnect handler.
		Thread thread = new Thread(new ConnectTask(this, btMAC, channel));
		thread.start();
		return true;
	}

	public final void setOnConnect(String handler)
	{
		this.onConnectEvent = handler;
	}

	public final boolean isConnected()
	{
		boolean bOk = false;
		bOk = this.bluetooth.isConnected();
		return bOk;
	}

	public final void disconnect()
	{
		try
		{
			Log.d(BluetoothBridge.TAG, "Disconnecting bluetooth");

			// Stop the read task
			this.running = false;
			// Clearing running stops the receive loop. Closing the socket also makes its blocked
			// read fail, which ends the loop too.
			this.bluetooth.disconnect();
		}
		catch (Exception e)
		{
			Log.e(BluetoothBridge.TAG, "Disconnect failed!", e);
		}
	}

	public final void setOnData(String handler)
	{
		this.onDataEvent = handler;
	}

	public final void clearBuffer()
	{
		this.buffer = "";
	}

	public final boolean isPaired(String btMAC)
	{
		boolean bOk = false;
		try
		{
			bOk = this.bluetooth.isPaired(btMAC);
		}
		catch (Exception e)
		{
			this.events.OnError("IsPaired failed: " + e.toString());
		}

		return bOk;
	}

	public final void startReceiving() 
	{
		// Kick off a thread to perform the wait-read loop
		this.running = true;
		// lastReadTime starts now, so the first byte is not taken as arriving after a timeout.
		this.lastReadTime = System.currentTimeMillis();
		new Thread(new ReceiveLoop(this)).start();
	}

	public final void write(String data)
	{
		try
		{
			if (this.textMode)
			{
				this.bluetooth.send(data.getBytes(), true);
			}
			else
			{
				// Non-text data is a comma-separated list, parsed in base 16 in hex mode and base
				// 10 in int mode. For example, "10,255" in int mode sends bytes 0x0A and 0xFF,
				// because the cast keeps the low 8 bits. A bad token aborts the write before
				// anything is sent, and the error is only logged.
				String[] tokens = data.split(",");
				byte[] values = new byte[tokens.length];
				for (int x = 0; x < tokens.length; x++)
				{
					values[x] = (byte)Integer.parseInt(tokens[x],
						this.hexMode ? 16
						: 10);
				}

				this.bluetooth.send(values, true);
			}
		}
		catch (Exception e)
		{
			Log.e(BluetoothBridge.TAG, "Write failed!", e);
		}
	}
}

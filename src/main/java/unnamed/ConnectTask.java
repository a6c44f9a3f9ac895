/*
 * Runs the blocking Bluetooth connect off the caller's thread for BluetoothBridge and reports the
 * result to the script's onConnect handler. It then clears the buffer and starts the receive loop.
 */
package unnamed;

import android.util.Log;

final class ConnectTask implements Runnable
{
	private BluetoothBridge owner;
	private String address;
	private int channel;

	ConnectTask(BluetoothBridge owner, String address, int channel)
	{
		this.owner = owner;
		this.address = address;
		this.channel = channel;
	}

	public final void run()
	{
		try
		{
			// Attempt to connect with the bt device
			boolean success;
			Log.d(BluetoothBridge.TAG, "Connecting bluetooth...");
			success = owner.bluetooth.connect(address, channel);
			if (!success)
			{
				Log.d(BluetoothBridge.TAG, "Connect failed");
			}

			if (owner.onConnectEvent != null)
			{
				// With handler "OnCon" and id "bt1", the event text is OnCon(true,_map[\"bt1\"]);
				// the backslashes are part of the string.
				owner.events.OnEvent(owner.onConnectEvent + "(" + Boolean.toString(success) + ",_map[\\\"" + owner.id +
					"\\\"])");
			}

			// Kick off the continuous receive loop
			Log.d(BluetoothBridge.TAG, "Starting auto-receive thread");
			owner.clearBuffer();
			owner.startReceiving();
		}
		catch (Exception e)
		{
			owner.events.OnError("Connect failed: " + e.toString());

			if (owner.onConnectEvent != null)
			{
				owner.events.OnEvent(owner.onConnectEvent + "(false,_map[\\\"" + owner.id +
					"\\\"])");
			}
		}
	}
}

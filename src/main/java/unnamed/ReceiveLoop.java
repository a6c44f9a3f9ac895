/*
 * Background loop that reads the bridge's link one byte at a time and renders each byte as text in
 * the bridge's mode. It groups bytes into messages by start/end markers or a block size, or passes
 * each byte on alone. Each finished message goes to the onData handler as a call string. The
 * partial message is kept in the bridge's shared buffer field.
 */
package unnamed;

import android.util.Log;

final class ReceiveLoop implements Runnable
{
	private BluetoothBridge owner;

	ReceiveLoop(BluetoothBridge aowner)
	{
		this.owner = aowner;
	}

	public final void run()
	{
		try
		{
			while (this.owner.running)
			{
				// Wait for a byte of data from the device
				// NOTE: This call will block the thread until the
				// device sends some data
				byte data = this.owner.bluetooth.readByte();

				// If the most recent read is more than 'timeout' milliseconds 
				// since the previous read time, then clear the buffers
				if (this.owner.timeout > 0)
				{
					long now = System.currentTimeMillis();
					// A gap longer than timeout drops a half-built message. For example, with
					// timeout 1000 and a byte arriving 1500 ms after the last one, the buffer
					// restarts empty.
					if ((now - this.owner.lastReadTime) > this.owner.timeout)
					{
						this.owner.buffer = "";
					}
				}

				this.owner.lastReadTime = System.currentTimeMillis();

				String str = null;
				if (this.owner.hexMode)
				{
					// Hex mode gives two upper-case digits, e.g. 10 becomes "0A"; int mode gives
					// "0x0a"; text mode gives the character itself. Markers are compared against
					// these strings.
					str = String.format("%02X", data & 0xff);
				}
				else if (this.owner.textMode)
				{
					str = Character.toString((char)data);
				}
				else
				{
					str = String.format("0x%02x", data & 0xff);
				}

				Log.d(BluetoothBridge.TAG, "BTS: read => " + str);

				if (this.owner.endMarker != null)
				{
					// str is never null here, so with no start marker set this test never matches,
					// and framing relies on the end marker alone.
					if (str.equals(this.owner.startMarker))
					{
						// Start marker
						this.owner.buffer = "";
						str = null;
					}
					else if (str.equals(this.owner.endMarker))
					{
						// End marker
						str = this.owner.buffer;
						this.owner.buffer = "";
					}
					else
					{
						if (!this.owner.textMode && this.owner.buffer.length() > 0)
						{
							this.owner.buffer += ",";
						}

						this.owner.buffer += str;
						str = null;
					}
				}
				else if (this.owner.blockSize > 1)
				{
					if (!this.owner.textMode && this.owner.buffer.length() > 0)
					{
						this.owner.buffer += ",";
					}

					this.owner.buffer += str;

					int size = this.owner.blockSize;
					if (!this.owner.textMode)
					{
						// This is the text length of a full block. For example, blockSize 3 gives
						// 8 characters in hex ("0A,1B,2C") and 14 in int mode ("0x0a,0x1b,0x2c");
						// in text mode it is just 3.
						size = this.owner.hexMode ? this.owner.blockSize * 2 + this.owner.blockSize - 1
							: this.owner.blockSize * 4 + this.owner.blockSize - 1;
					}

					if (this.owner.buffer.length() < size)
					{
						str = null;
					}
					else
					{
						str = this.owner.buffer;
						this.owner.buffer = "";
					}
				}

				// Is there a subscribed event handler ?
				if (str != null && this.owner.onDataEvent != null)
				{
					// Yes => trigger its event			
					String strList;
					// Text is escaped and quoted, hex is quoted as it is, and int data is wrapped
					// in brackets, e.g. OnData([0x0a,0x1b]).
					if (this.owner.textMode)
					{
						strList = (
							"\\\""
							+ ExtensionHelper.escapeForCallback(str)
							+ "\\\"");
					}
					else if (this.owner.hexMode)
					{
						strList = (
							"\\\""
							+ str
							+ "\\\"");
					}
					else
					{
						strList = "[" + str + "]";
					}

					Log.d(BluetoothBridge.TAG, "BTS: data = " + strList);
					this.owner.events.OnEvent(
						this.owner.onDataEvent
						+ "("
						+ strList
						+ ")");
				}
			}

			Log.d(BluetoothBridge.TAG, "BTS: Exiting read thread");
		}
		catch (Exception e)
		{
			Log.e(BluetoothBridge.TAG, "AutoReceive failed !", e);
		}
	}
}

package unnamed;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * State shared between script calls and the UartReader thread. Bytes travel as text characters, as
 * hex tokens like "4F", or by default as "0x4f" tokens. buffer is volatile because both threads
 * replace it.
 */
final class UartPort 
{
	ioio.lib.api.Uart handle;
	InputStream input;
	OutputStream output;
	String dataCallback;
	final IoioManager owner;
	IoioManager eventManager;
	boolean reading;
	volatile String buffer;
	String startMarker;
	String endMarker; 
	int fixedSize;
	long timeout;
	long lastReadTime;
	boolean hex;
	boolean text;

	public UartPort(IoioManager owner, IoioManager eventManager) 
	{
		this.owner = owner;
		reading = false;
		buffer = "";
		
            startMarker = null;       	// No start or end markers by default
            endMarker = null;
            hex = false;				// ...optionally exchange data as hex numbers
            text = false;				// ...optionally interpret as ASCII text array
            // A size of 1 emits every byte on its own.
            fixedSize = 1;				// Do not wait for a fixed number of elements/bytes/chars
            // Milliseconds allowed between bytes before a partial buffer is dropped.
            timeout = 0;                // Disabled by default, only enabled if it is non-zero
            lastReadTime = 0;
            this.eventManager = eventManager;
        }
    
        public final void close()
	{
		try 
		{
			Log.d(IoioManager.logTag, "IOIO: **** Closing UART ***********");
			// Cleared first so the reader loop stops instead of reading again.
			reading = false;
			input.close();
			output.close();
			handle.close();
		}
		catch (Exception e)
		{
			Log.e(IoioManager.logTag, "Unexpected IOIO error closing UART", e);
			owner.ioio.disconnect();
		}
	}

	public final void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}
	
    	public final void setDataCallback(String name)
	{
		dataCallback = name;
	}
        
	/**
	 * "size" takes a count in option. "end" takes the end marker in option. "start-end" ends up
	 * with option as the start marker and value as the end marker. Any other type resets to
	 * single-byte delivery. Parse errors are ignored and leave the old settings.
	 */
	public final void configure(String type, String option, String value)
	{
		try
		{
			type = type.toLowerCase();
			
			if (type.indexOf("size") >= 0)
			{
				// Set number of chars/bytes to read before invoking callback
				this.fixedSize = Integer.parseInt(option);
			}
			else if (type.indexOf("end") >= 0)
			{
				// Set marker which denotes end of incoming data and should be stripped
				if (text || hex)
					this.endMarker = option;
				else
					this.endMarker = "0x" + Integer.toHexString(Integer.parseInt(option));
				// In the default format a decimal marker becomes the reader's token form, e.g.
				// "65" becomes "0x41". In hex mode it must match the reader's uppercase tokens,
				// e.g. "0D".
				Log.d(IoioManager.logTag, "IOIO: end = " + this.endMarker);
				// "start-end" also contains "end", so it passes through the branch above first.
				if (type.indexOf("start-end") >= 0)
				{	// Set beginning marker that the first block of data should be *after* (not before, not including the marker)
					if (text || hex)
						this.startMarker = value;
					else
						this.startMarker = "0x" + Integer.toHexString(Integer.parseInt(value));
					// Now sort out start and end for ease in 'Read'
					String temp = this.startMarker;
					// After the swap, option is the start marker and value the end marker.
					this.startMarker = this.endMarker;
					this.endMarker = temp;
				}
				Log.d(IoioManager.logTag, "IOIO: start = " + this.startMarker);
			}
			else
			{
				this.fixedSize = 1;
				this.endMarker = null;
				this.startMarker = null;
			}
		}
		catch (Exception e)
		{
		}
	}

        public final void clearBuffer()
        {
            this.buffer = "";               // Empty any existing data, unceremoniously
        }

        public final void write(String data)
	{
		try
		{
			Log.d(IoioManager.logTag, "****** IOIO: Write UART **********");
			// Text is sent as the string's bytes. Otherwise data is comma-separated numbers, e.g.
			// "0D,0A" in hex mode gives bytes 13 and 10. Values above 255 keep only their low
			// byte.
			if (text) 
                        {
                            this.output.write(data.getBytes());
                        }
			else
			{
				String []values = data.split(",");
				byte bytes[] = new byte[values.length];
				for (int i=0; i<values.length; ++i)
				{
					bytes[i] = (byte) Integer.parseInt(values[i], hex ? 16: 10);
				}
				this.output.write(bytes);
			}
			this.output.flush();
		}
		catch (Exception e)
		{
			// Number parse errors are reported as "Write error" too.
			Log.e(IoioManager.logTag, "IOIO Failed to write UART", e);
			if (owner.errorCallback != null)
	            owner.eventSink.OnEvent(owner.errorCallback + "(\\\"Write error\\\")");		// Invoke error callback
		}
	}
}

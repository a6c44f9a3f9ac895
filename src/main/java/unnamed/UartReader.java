/*
 * Runs on the thread IoioManager.openUart starts for a UART with a receive pin. It reads one byte
 * at a time until port.reading turns false. Each byte is formatted by the port's mode and then
 * emitted at once, gathered until an end marker, or gathered until fixedSize elements arrive. The
 * result goes to the data callback as a quoted string or array literal. Any exception ends the
 * thread and fires the error callback.
 */
package unnamed;

import android.util.Log;

final class UartReader implements Runnable 
{
	private UartPort	port;
	
	UartReader(UartPort port)
	{
		this.port = port;
	}
	
    @Override
    public final void run()
    {
        try
        {
            // UartPort.close clears reading, but the check runs only after the blocking read
            // returns. The loop therefore stops on the next byte or when the stream fails.
            while (port.reading)
            {
                int i = port.input.read();		// Blocking!

                // Reset the buffer if we timed out, 0 means disabled
                if ((port.timeout > 0) && ((System.currentTimeMillis() - port.lastReadTime) > port.timeout))
                {
                    port.buffer = "";
                }

                port.lastReadTime = System.currentTimeMillis();
                // Hex mode gives two upper-case digits such as 0A, text mode gives the character
                // itself, and the default gives a form such as 0x0a. The marker checks below
                // compare against this exact text.
                String str = port.hex ? String.format("%02X", i)
                                : (port.text ? Character.toString((char)i) : String.format("0x%02x", i));
                Log.d(IoioManager.logTag, "IOIO: read => " + str);

                // When endMarker is set, fixedSize is ignored. A start marker throws away what
                // came before it. Example in text mode with start < and end >: x<ab> emits "ab".
                if (port.endMarker != null)
                {
                    if (str.equals(port.startMarker))
                    {	// We eat this and erase anything previous buffered (if any)
                        port.buffer = "";
                        str = null;
                    }
                    else if (str.equals(port.endMarker))
                    {	// We eat this and emit the data (if any)
                        str = port.buffer;
                        port.buffer = "";
                    }
                    else
                    {	// We accumulate this as data, no callback event
                        // Non-text elements are comma separated so the emitted string can become a
                        // list or array literal.
                        if (!port.text && (port.buffer.length() > 0))
                                port.buffer += ",";
                        port.buffer += str;
                        str = null;
                    }
                }
                else if (port.fixedSize > 1)
                {
                    if (!port.text && (port.buffer.length() > 0))
                            port.buffer += ",";
                    port.buffer += str;
                    int size = port.fixedSize;
                    // size is the buffer length holding fixedSize elements plus the commas between
                    // them. Hex elements take 2 characters, so 3 need 2*3+2 = 8 (AA,BB,CC).
                    // Default elements take 4, so 3 need 4*3+2 = 14 (0x01,0x02,0x03). Text takes
                    // one character each.
                    if (!port.text)
                    {
                            if (port.hex)
                                    size = port.fixedSize * 2 + port.fixedSize - 1;
                            else
                                    size = port.fixedSize * 4 + port.fixedSize - 1;	// allow for ",0xnn"
                    }
                    if (port.buffer.length() < size)
                    {	// Waiting for more data, no callback event
                            str = null;
                    }
                    else
                    {	// Buffer full, emit the data
                            str = port.buffer;
                            port.buffer = "";
                    }										
                }

                // Without a data callback, completed data is discarded, but the buffer has already
                // been reset.
                if ((str != null) && (port.dataCallback != null))
                {
                            // Text is escaped and quoted, hex stays a quoted comma-separated
                            // string, and the default form becomes an array literal such as
                            // [0x01,0x02].
                            if (port.text)
                            {
                                str = "\\\"" + ExtensionHelper.escapeForCallback(str) + "\\\"";
                            }
                            else if (port.hex)
                            {
                                str = "\\\"" + str + "\\\"";
                            }
                            else
                            {
                                str = "[" + str + "]";
                            }
                            Log.d(IoioManager.logTag, "IOIO: data = " + str);
                            port.eventManager.eventSink.OnEvent(port.dataCallback + "(" + str + ")");		// Invoke callback event
                }
            }
            Log.d(IoioManager.logTag, "****** IOIO: Exiting read thread **********");
        }
        catch (Exception e)
        {
            if (port.owner.errorCallback != null)
            port.eventManager.eventSink.OnEvent(port.owner.errorCallback + "(\\\"Read error\\\")");		// Invoke error callback
        }
    }
}

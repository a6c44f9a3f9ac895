/*
 * Wraps a digital output handle set by IoioManager.openDigitalOutput; write sets the pin's logical
 * level, and a lost connection is logged and the write dropped.
 */
package unnamed;

import android.util.Log;

import ioio.lib.api.exception.ConnectionLostException;

final class DigitalOutput
{
	ioio.lib.api.DigitalOutput	handle;
	final IoioManager	owner;

	DigitalOutput(IoioManager owner)
	{
		this.owner = owner;
	}

	public final void close()
	{
		handle.close();
	}
	
	public final void write(boolean value)
	{
		try
		{
			Log.d(IoioManager.logTag, "****** IOIO: Write **********" + value);
			handle.write(value);
		}
		catch (ConnectionLostException e)
		{
			Log.e(IoioManager.logTag, "IOIO Connection lost", e);
		}
	}
}

/*
 * Wraps a PWM handle set by IoioManager.openPwmOutput at the frequency chosen there. The output
 * can be driven as a duty cycle, a fraction of each period, or as a pulse width in microseconds. A
 * lost connection is logged and the setting dropped.
 */
package unnamed;

import android.util.Log;

import ioio.lib.api.exception.ConnectionLostException;

final class PwmOutput
{
	ioio.lib.api.PwmOutput	handle;
	final IoioManager	owner;

	PwmOutput(IoioManager owner)
	{
		this.owner = owner;
	}

	public final void close()
	{
		handle.close();
	}
	
	public final void setDutyCycle(float value)
	{
		try
		{
			Log.d(IoioManager.logTag, "****** IOIO: SetDutyCycle **********" + value);
			handle.setDutyCycle(value);
		}
		catch (ConnectionLostException e)
		{
			Log.e(IoioManager.logTag, "IOIO Connection lost", e);
		}
	}
	
	public final void setPulseWidth(int value)
	{
		try
		{
			Log.d(IoioManager.logTag, "****** IOIO: SetPulseWidth **********" + value);
			handle.setPulseWidth(value);
		}
		catch (ConnectionLostException e)
		{
			Log.e(IoioManager.logTag, "IOIO Connection lost", e);
		}
	}
}

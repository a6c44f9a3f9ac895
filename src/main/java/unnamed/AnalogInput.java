/*
 * Wraps an analog pin handle so script code can read it without handling checked exceptions.
 * IoioManager.openAnalogInput fills in handle after construction. read and getVoltage log and
 * swallow an interruption or a lost connection, and then return 0. getReference never touches the
 * handle.
 */
package unnamed;

import android.util.Log;

import ioio.lib.api.exception.ConnectionLostException;

final class AnalogInput
{
	ioio.lib.api.AnalogInput 	handle;
	final IoioManager	owner;

	AnalogInput(IoioManager owner)
	{
		this.owner = owner;
	}

	public final void close()
	{
		handle.close();
	}
	
	public final float read()
	{
		float value = 0;
		try 
		{
			Log.d(IoioManager.logTag, "****** IOIO: Read **********");
			// The library's read gives the sample as a fraction of the reference, while getVoltage
			// below gives volts.
			value = handle.read();
		} catch (InterruptedException e)
		{
			Log.e(IoioManager.logTag, "IOIO Interrupted", e);
		} catch (ConnectionLostException e)
		{
			Log.e(IoioManager.logTag, "IOIO Connection lost", e);
		}
		return value;
	}
	
	public final float getReference()
	{
		// The result is the constant below, the same whether or not the pin opened.
		float value = 0;
		try
		{
			Log.d(IoioManager.logTag, "****** IOIO: GetReference **********");
			// Reference voltage is fixed at 3.3v
			value = 3.3f;
		}
		catch (Exception e)
		{
			Log.e(IoioManager.logTag, "Unexpected IOIO error getting reference", e);
		}
		return value;
	}
	
	public final float getVoltage()
	{
		float value = 0;
		try 
		{
			Log.d(IoioManager.logTag, "****** IOIO: GetVoltage **********");
			value = handle.getVoltage();
		} catch (InterruptedException e)
		{
			Log.e(IoioManager.logTag, "IOIO Interrupted", e);
		} catch (ConnectionLostException e)
		{
			Log.e(IoioManager.logTag, "IOIO Connection lost", e);
		}
		return value;
	}
}

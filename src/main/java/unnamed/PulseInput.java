/*
 * Wraps a pulse-measuring handle set by IoioManager.openPulseInput and reports frequency and pulse
 * duration as floats. When wait is true, a getter blocks for a fresh measurement through the Sync
 * call; otherwise it returns the latest one. An interruption or lost connection is logged and
 * gives 0.
 */
package unnamed;

import android.util.Log;

import ioio.lib.api.exception.ConnectionLostException;

final class PulseInput 
{
	ioio.lib.api.PulseInput	handle;
	final IoioManager 	owner;
	
	public	PulseInput(IoioManager owner, IoioManager eventManager)
	{
		this.owner = owner;
	}
    
	public final float getFrequency(boolean wait)
	{
		float	value = 0.0f;
		try 
		{
			Log.d(IoioManager.logTag, "****** IOIO: GetFrequency **********");
			value = wait ? handle.getFrequencySync() : handle.getFrequency();
		}
		catch (InterruptedException e)
		{
			Log.e(IoioManager.logTag, "IOIO Interrupted", e);
		}
        catch (ConnectionLostException e)
		{
			Log.e(IoioManager.logTag, "IOIO Connection lost", e);
		}
		return (value);
	}
	
	public final float getDuration(boolean wait)
	{
		float	value = 0.0f;
		try 
		{
			Log.d(IoioManager.logTag, "****** IOIO: GetDuration **********");
			value = wait ? handle.getDurationSync() : handle.getDuration();
		}
		catch (InterruptedException e)
		{
			Log.e(IoioManager.logTag, "IOIO Interrupted", e);
		}
        catch (ConnectionLostException e)
		{
			Log.e(IoioManager.logTag, "IOIO Connection lost", e);
		}
		return (value);
	}
	
    public final void close()
    {
		try 
		{
			handle.close();
		}
		catch (Exception e)
		{
			Log.e(IoioManager.logTag, "Unexpected IOIO error closing pulse input", e);
			// Disconnecting the shared board ends ConnectionThread's polling loop, which then
			// creates a new object and reconnects unless the manager was closed.
			owner.ioio.disconnect();
		}
	}
}

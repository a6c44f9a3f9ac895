/*
 * Wraps a digital input handle that IoioManager.openDigitalInput fills in after construction. It
 * lets script code read the level or ask for a one-shot notice when the pin reaches a level. read
 * logs an interruption or a lost connection and returns false. A failed close disconnects the
 * shared board.
 */
package unnamed;

import android.util.Log;

import ioio.lib.api.exception.ConnectionLostException;

final class DigitalInput 
{
	ioio.lib.api.DigitalInput	handle;
	final IoioManager 	manager;
	String					changeCallback;
	IoioManager			eventManager;
	
	public	DigitalInput(IoioManager manager, IoioManager eventManager)
	{
		this.manager = manager;
		this.eventManager = eventManager;
	}
    	
	public final void close()
	{
		try 
		{
			handle.close();
		}
		catch (Exception e)
		{
			Log.e(IoioManager.logTag, "Unexpected IOIO error closing digital input", e);
			manager.ioio.disconnect();
		}
	}

	public final void setChangeCallback(String name)
	{
		changeCallback = name;
	}
	
	/**
	 * Each call starts a new thread that waits once for the pin to equal currValue. To get a
	 * further notice the script must call this again.
	 */
	public final void publish(boolean currValue)
	{
		Thread th = new Thread(new DigitalInputPublisher(this, currValue));
		th.start();		//Start up a thread to drive publication of input changes
	}
	
	public final boolean read()
	{
		boolean value = false;
		try 
		{
			Log.d(IoioManager.logTag, "****** IOIO: Read **********");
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
}

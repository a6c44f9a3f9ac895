/*
 * Runs on a thread started by DigitalInput.publish and blocks until the pin reads the requested
 * level. It then sends the input's change callback with that level as a true or false argument.
 * Any failure while waiting goes to the manager's error callback instead.
 */
package unnamed;

import android.util.Log;

final class DigitalInputPublisher implements Runnable 
{
	private DigitalInput	 	input;
    private boolean				value;
	
	DigitalInputPublisher(DigitalInput port, boolean value)
	{
		this.input = port;
        this.value = value;
	}
	
	@Override
	public final void run()
	{
        try
        {
			input.handle.waitForValue(value);
            if (input.changeCallback != null)
	        {
                Log.d(IoioManager.logTag, "IOIO: input value = " + value);
                input.eventManager.eventSink.OnEvent(input.changeCallback + "(" + value + ")");		// Invoke callback
            }
        }
        catch (Exception e)
        {
            if (input.manager.errorCallback != null)
                input.eventManager.eventSink.OnEvent(input.manager.errorCallback + "(\\\"Read error\\\")");		// Invoke error callback
        }
    }
}

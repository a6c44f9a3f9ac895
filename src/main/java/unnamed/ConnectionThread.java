/*
 * Runs on the background thread that IoioManager's constructor starts, and keeps the board
 * connection alive. It creates the IOIO object and stores it in manager.ioio, which every open
 * method on the manager uses. It then blocks until the board connects and polls the state every
 * 100 ms. When the link drops it loops round to create a fresh object, until the manager's aborted
 * flag is set. Failures reach script code as the error callback name plus a quoted message, sent
 * through the manager's event sink.
 */
package unnamed;

import android.util.Log;

import ioio.lib.api.IOIOFactory;
import ioio.lib.api.exception.ConnectionLostException;
import ioio.lib.api.exception.IncompatibilityException;

final class ConnectionThread implements Runnable 
{
	private IoioManager			manager;
	
	ConnectionThread(IoioManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public final void run()
	{
		Log.d(IoioManager.logTag, "IOIO thread started");
		while (!manager.aborted)
		{
			try
			{
				Log.d(IoioManager.logTag, "Creating IOIO object");
				// A null factory means the constructor picked no Bluetooth factory, so the
				// library's default connection is used.
				if (manager.connectionFactory == null)
					manager.ioio = IOIOFactory.create();
				else
					manager.ioio = IOIOFactory.create(manager.connectionFactory.createConnection());
			}
			catch (Exception e)
			{
				Log.e(IoioManager.logTag, "Failed to create IOIO, aborting IOIOThread!");
				if (manager.errorCallback != null)
					manager.eventSink.OnEvent(manager.errorCallback + "(\\\"Failed to create object\\\")");		// Invoke Java Script callback
				// A failure to create the object ends the thread for good, unlike the connection
				// errors below, which let the outer loop try again.
				return;
			}
			try 
			{
				Log.d(IoioManager.logTag, "Waiting for IOIO connect...");
				manager.ioio.waitForConnect();
				
				if (manager.connectedCallback != null)
					manager.eventSink.OnEvent(manager.connectedCallback + "()");		// Invoke Java Script callback
			
				Log.d(IoioManager.logTag, "Sleeping thread");
				// Polling lets the loop end either when IoioManager.close sets aborted or when the
				// state leaves CONNECTED; the outer loop then builds a new object.
				while (!manager.aborted)
				{
					if (manager.ioio.getState() == ioio.lib.api.IOIO.State.CONNECTED)
					{
						Thread.sleep(100);
					}
					else
						break;
				}
			} 
			catch (ConnectionLostException e) 
			{
				// Once close has set aborted, the lost connection it causes is expected and is
				// neither logged nor reported.
				if (!manager.aborted)
				{
					// String.valueOf turns a null cause into text, so this check cannot throw.
					if (String.valueOf(e.getCause()).contains("Address already"))
					{	// The connection is already taken, so give up
						Log.d(IoioManager.logTag, "IOIO Address already in use");
						if (manager.errorCallback != null)
							manager.eventSink.OnEvent(manager.errorCallback + "(\\\"Connection already in use\\\")");		// Invoke Java Script callback
						return;
					}
					else
						Log.e(IoioManager.logTag, "IOIO Connection lost", e);
				}
			} 
			catch (IncompatibilityException e)
			{
				// After this report the outer loop runs again, creating a new object and retrying.
				Log.e(IoioManager.logTag, "Incompatible IOIO firmware", e);
				if (manager.errorCallback != null)
					manager.eventSink.OnEvent(manager.errorCallback + "(\\\"Incompatible firmware\\\")");		// Invoke Java Script callback
			}
			catch (Exception e)
			{
				Log.e(IoioManager.logTag, "Unexpected IOIO error", e);
				manager.ioio.disconnect();
				if (manager.errorCallback != null)
					manager.eventSink.OnEvent(manager.errorCallback + "(\\\"Unexpected error\\\")");		// Invoke Java Script callback
			}
		}
		Log.d(IoioManager.logTag, "IOIO thread finished");
	}
}

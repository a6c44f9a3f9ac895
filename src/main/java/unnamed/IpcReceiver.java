/*
 * Receives broadcast intents with Type and Msg extras and routes them into the running script.
 * SetData stores a key and value in the script's variables. Debug and ScriptError go to the
 * console logger when one exists. Any other type goes to the script's key handler as two escaped,
 * quoted string arguments.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

/**
 * This is a broadcast receiver which takes a message type and text from an intent
 * and passes them on to the script.
 */

public final class IpcReceiver extends BroadcastReceiver
{
	private IOIOScript script;
	
    public IpcReceiver (IOIOScript script)
    {
    	this.script = script;
    }
    
    @Override
    public final void onReceive (Context context, Intent intent)
    {
        String action = intent.getAction();
        String type = intent.getExtras().getString("Type");
        String msg = intent.getExtras().getString("Msg");
        if (type.compareTo("SetData") == 0)
        {
	        // Msg must hold a comma between key and value. For example, "speed,10" stores "10"
	        // under "speed". Text after a second comma is dropped, and a message with no comma
	        // throws at parts[1].
	        String []parts = msg.split(",");
	        Log.d(IOIOScript.TAG, "IPC SetData: " + parts[0] + "->" + parts[1]);
			IOIOScript.getScriptVars(script).put(parts[0], parts[1]);
        }
        else if (type.compareTo("Debug") == 0)
        {
        	if (script.console.logger != null)
        		script.console.logger.log(msg);
        }
        else if (type.compareTo("ScriptError") == 0)
        {
        	if (script.console.logger != null)
        		script.console.logger.log(msg);
        }
        else
        {
	        Log.d(IOIOScript.TAG, "BroadcastReceiver:  Action=" + action + " Type=" + type + " Msg=" + msg);
	        if (script.onKeyHandler != null)
	        	script.OnEvent(script.onKeyHandler + "(\\\"" + escapeArg(type) + "\\\", \\\"" + escapeArg(msg) + "\\\")");
        }
    }

    private static String escapeArg (String value)
    {
        // A missing extra passes through as null instead of reaching the escaping helper.
        if (value == null)
            return null;
        return ExtensionHelper.escapeForCallback(value);
    }
}

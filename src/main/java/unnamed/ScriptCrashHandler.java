package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

/**
 * This handler logs any exception that is not caught by the thread it is attached to.
 */

public final class ScriptCrashHandler implements Thread.UncaughtExceptionHandler 
{
	public ScriptCrashHandler (IOIOScript script)
	{
	}

	/**
	 * Log an uncaught exception
	 */
	@Override
	public final void uncaughtException (Thread thread, Throwable ex)
	{
		// Only logs. The thread still ends and nothing else is notified.
		Log.e (IOIOScript.TAG, "Uncaught Exception: ", ex);
	}
}

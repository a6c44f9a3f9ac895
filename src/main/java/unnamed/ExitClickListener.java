package unnamed;

import android.content.DialogInterface;

import com.lanrino.ioioscript.IOIOScript;

/**
 * On a dialog click, close the script and kill the process
 */

public final class ExitClickListener implements DialogInterface.OnClickListener
{
	private IOIOScript script;

	public ExitClickListener(IOIOScript script)
	{
		this.script = script;
	}

	@Override
	public final void onClick (DialogInterface dialog, int whichButton)
	{
		script.finish();
		IOIOScript.getLicenceDialog(script).dismiss();
		script.finish();
		// Killing the process also ends every background IOIO thread along with the activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

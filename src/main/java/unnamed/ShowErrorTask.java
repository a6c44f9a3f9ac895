/*
 * Runnable that shows a non-cancelable "Script Error" alert with the error message and an Ok
 * button. The fields are package-visible because ShowErrorClickListener reads them when Ok is
 * pressed: it finishes the activity if finishOnOk is set and broadcasts the error details.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface.OnClickListener;

import com.lanrino.ioioscript.IOIOScript;

public final class ShowErrorTask implements Runnable {
	final IOIOScript script;
	final String message;
	final boolean finishOnOk;
	final int line;
	final String detail;
	public ShowErrorTask(IOIOScript script, String message, boolean finishOnOk,int line,String detail)
	{
		this.script     = script;
		this.message    = message;
		this.finishOnOk = finishOnOk;
		this.line = line;
		this.detail = detail;
	}
	public final void run() {
		// Any open primary or secondary dialog is dismissed first, leaving this alert as the one
		// shown.
		if (script.primaryDialog != null) {
			script.primaryDialog.dismiss();
		}
		if (script.secondaryDialog != null) {
			script.secondaryDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(script);
		builder.setTitle("Script Error");
		builder.setMessage(message);
		// Without cancel, the back key cannot close the alert, so closing it goes through Ok and
		// its listener.
		builder.setCancelable(false);
		OnClickListener OnOkClick = new ShowErrorClickListener(this);
		builder.setPositiveButton("Ok", OnOkClick);
		AlertDialog alert = builder.create();
		alert.show();
	}
}

/*
 * Runnable that shows a non-cancelable alert with the given title and message and a single Ok
 * button that only closes it. Any open primary or secondary dialog on the script is dismissed
 * first, the same sequence ShowErrorTask uses.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface.OnClickListener;

import com.lanrino.ioioscript.IOIOScript;

public final class ShowMessageTask implements Runnable {
	private IOIOScript script;
	private String title;
	private String message;
	public ShowMessageTask(IOIOScript script, String title, String message)
	{
		this.script = script;
		this.title  = title;
		this.message = message;
	}
	public final void run() {
		if (script.primaryDialog != null) {
			script.primaryDialog.dismiss();
		}
		if (script.secondaryDialog != null) {
			script.secondaryDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(script);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so the back key leaves it open and only Ok closes it.
		builder.setCancelable(false);
		OnClickListener OnOkClick = new EmptyClickListener(this);
		builder.setPositiveButton("Ok", OnOkClick);
		AlertDialog alert = builder.create();
		alert.show();
	}
}

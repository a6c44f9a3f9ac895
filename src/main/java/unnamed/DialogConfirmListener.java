/*
 * Shows a non-cancelable Yes/No dialog and, once a callback name is set, passes the pressed button
 * to the script through screen.OnEvent. showConfirmDialog must run before any click arrives, since
 * onClick dismisses the dialog that it stored.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;

public final class DialogConfirmListener implements DialogInterface.OnClickListener, IBase {

	private IOIOScript screen;
	private Context context;
	private String callbackName;
	private AlertDialog dialog;

	public DialogConfirmListener(IOIOScript screen, Context context) {
		this.screen = screen;
		this.context = context;		
	}

	@Override
	public final void SetId(String id) {
	}
	
	public final void setCallbackName(String callback) {
		this.callbackName = callback;
	}
	
	public final void showConfirmDialog(String message) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder( context );
		builder.setMessage( message ).setCancelable(false).setPositiveButton("Yes", this).setNegativeButton("No", this);
		dialog = builder.create();
		dialog.show();		
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		if( callbackName != null ) {
			// Any button other than Yes counts as No, and the quotes arrive backslash-escaped, as
			// in onAnswer(\"Yes\").
			String result =  which == DialogInterface.BUTTON_POSITIVE ? "Yes" : "No";
			screen.OnEvent(callbackName + "(\\\"" + result + "\\\")");
			dialog.dismiss();		
		}
	}
}

/*
 * Shows a modal alert with the given title, message and a single Ok button, after closing
 * whichever of the bridge's two loading dialogs is open. WebBridge.showAlert posts it to the
 * bridge's handler instead of building the dialog on the calling thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class AlertRunnable implements Runnable {
	private WebBridge bridge;
	private String title;
	private String message;
	
	AlertRunnable(WebBridge bridge, String title, String message) {
		this.bridge=bridge;
		this.title=title;
		this.message=message;
	}
    public final void run() {
    	if(bridge.progressDialogAlt!=null) bridge.progressDialogAlt.dismiss();
    	if(bridge.progressDialog!=null) bridge.progressDialog.dismiss();
    	AlertDialog.Builder builder=new AlertDialog.Builder(bridge.context);
	 	builder.setTitle(title);
	 	builder.setMessage(message);
	 	// Not cancelable, so the back key can't close it; only Ok does.
	 	builder.setCancelable(false);
	 	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	          dialog.cancel();
	        }
	      });
	 	builder.create().show();
    }
}

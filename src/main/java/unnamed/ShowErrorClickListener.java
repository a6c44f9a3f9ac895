/*
 * Ok handler for the script error alert. It finishes the script activity when finishOnOk is set,
 * then broadcasts "ShowError" with the message, line and detail joined by "|", for example
 * "Bad|12|x".
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class ShowErrorClickListener implements OnClickListener {
	private ShowErrorTask task;
	ShowErrorClickListener(ShowErrorTask task)
	{
		this.task = task;
	}
	public final void onClick(DialogInterface dialog, int id) {
			if (task.finishOnOk) {
				task.script.finish();
			}
			task.script.broadcastMessage("ShowError",task.message+"|"+task.line+"|"+task.detail);
		};
}

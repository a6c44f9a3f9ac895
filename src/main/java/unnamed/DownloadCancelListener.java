/*
 * Ties the progress dialog's cancel action to cancelling the download task; the controller
 * argument is not kept.
 */
package unnamed;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener
{
	private DownloadTask task;

	DownloadCancelListener(DownloadController downloadController,
			DownloadTask task)
	{
		this.task = task;
	}

	public final void onCancel(DialogInterface dialog)
	{
		this.task.cancel(true);
	}
}

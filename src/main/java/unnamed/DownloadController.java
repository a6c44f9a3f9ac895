/*
 * Holds the progress dialog and the shared progress state for a file download that a DownloadTask
 * performs. download starts the task and links the dialog's cancel action to it. The volatile
 * fields and downloadOK carry results from another thread to the polling methods isDone and
 * getProgress.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public final class DownloadController implements IBase
{
	static String TAG = "Nxt";
	
	private Context context;
	IEvent listener;
	String destinationPath;
	boolean done = false;
	volatile String fileName;
	volatile int state = 0;
	volatile int stepCount = 1;
	volatile long bytesRead = 0;
	volatile int totalBytes = 0;
	ProgressDialog dialog;
	
	public final void SetId(String id){
		//no-op
	}
	
	public DownloadController(Context ctx, IEvent eventListener){
		
		this.context = ctx;
		this.listener = eventListener;
		
		//create the download progress dialog
		dialog = new ProgressDialog(this.context);
		dialog.setMessage("Downloading...");
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back cancels the download through the listener set in download; a touch outside the
		// dialog does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	public final void setDestinationPath(String path){
		this.destinationPath = path;
	}
	
	public final void download(String link, String destinationPath)
	{	
		// done is reset so that isDone reports false until downloadOK(true) is called for this
		// download.
		done = false;

		//create the download task
		DownloadTask downloadTask = new DownloadTask(this, this.context);
		
		//run it with the link and destinationPath as parameters
		String[] params = new String[2];
		params[0] = link;
		params[1] = destinationPath;
		// The task receives the path argument passed here, not the destinationPath field.
		downloadTask.execute(params);
		
		//cancel the download task on click
		dialog.setOnCancelListener(new DownloadCancelListener(this, downloadTask));
	}
	
	final void downloadOK(boolean ok){
		done = ok;
	}
	public final boolean isDone(){
		return done;
	}
	
	public final float getProgress(){
		
		//fraction of the total bytes read so far
		float progressPercentage = (float)bytesRead / (float)totalBytes;
		// For example, 512 of 2048 bytes gives 0.25. While totalBytes is 0, the float division
		// yields NaN or infinity rather than throwing.
		return progressPercentage;
	}
	
	public final float getTotalBytes(){
		return totalBytes;
	}
	
		
	
}

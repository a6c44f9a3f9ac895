/*
 * Runs the notified download started by downloadFile: receiveToFile writes the file while updating
 * the given notification, and the byte count goes to the download callback. A zero result is
 * thrown as an exception, so both failures share one catch block. That block removes the
 * notification, closes the connection, and reports -1 if a cancel set cancelFlag, otherwise 0. The
 * connection is closed after success too.
 */
package unnamed;

import android.app.Notification;
import android.util.Log;

final class FileDownloadTask implements Runnable
{
	private NetClient parent;
	private NetClient client;
	private String fileName;
	private Notification notification;
	private int notificationId;

	FileDownloadTask( NetClient parent, NetClient client, String fileName, Notification notification, int notificationId )
	{
		this.parent = parent;
		this.client = client;
		this.fileName = fileName;
		this.notification = notification;
		this.notificationId = notificationId;
	}
	
	public void run()
	{
		int result;
		try {
			result = client.receiveToFile(fileName, notification);
			if ( result == 0)
				throw new RuntimeException("Zero bytes read");
						
			// Inform the user that the receive has completed
			if ( parent.downloadCallback != null )
				parent.listener.OnEvent( parent.downloadCallback + "(" + result + ")" );
			// Close the connection.
			client.disconnect();	
		} catch (Exception e) {
			Log.e(NetClient.TAG,"File download failed: ", e);

			// Remove the notification
			parent.notificationManager.cancel(notificationId);
			// Close the connection.
			client.disconnect();
			
			// Notify about the failed download
			if ( parent.downloadCallback != null ) {
				if ( parent.cancelFlag == 1) 
					parent.listener.OnEvent( parent.downloadCallback + "(-1)" );			
				else
					parent.listener.OnEvent( parent.downloadCallback + "(0)" );			
			}
		}
	}
}

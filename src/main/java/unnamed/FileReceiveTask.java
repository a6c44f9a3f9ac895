/*
 * Background form of receiveFile without waiting: it receives into the file without a notification
 * and passes the byte count, even 0, to the download callback. It leaves the connection open. On
 * an exception it reports -1 if cancelFlag is 1, otherwise 0.
 */
package unnamed;

import android.util.Log;

final class FileReceiveTask implements Runnable
{
	private NetClient parent;
	private NetClient client;
	private String fileName;

	FileReceiveTask( NetClient parent, NetClient client, String fileName )
	{
		this.parent = parent;
		this.client = client;
		this.fileName = fileName;
	}
	
	public void run()
	{
		int result;
		try {
			result = client.receiveToFile(fileName, null);
			if ( result == 0)
				Log.d(NetClient.TAG,"Zero bytes read");
						
			// Inform the user that the receive has completed
			if ( parent.downloadCallback != null )
				parent.listener.OnEvent( parent.downloadCallback + "(" + result + ")" );			
		} catch (Exception e) {
			Log.e(NetClient.TAG,"File download failed: ", e);
			if ( parent.downloadCallback != null ) {
				if ( parent.cancelFlag == 1) 
					parent.listener.OnEvent( parent.downloadCallback + "(-1)" );			
				else
					parent.listener.OnEvent( parent.downloadCallback + "(0)" );			
			}
		}
	}
}

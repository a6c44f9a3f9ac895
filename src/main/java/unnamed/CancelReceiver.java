package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * NetClients cancel receiver.
 * Receives the cancel broadcast sent from the download notification.
 *
 */
final class CancelReceiver extends BroadcastReceiver {
	/**
	 * Registered by downloadFile for both "Cancel" and "Retry" broadcasts.
	 */
	private NetClient parent;
	
	CancelReceiver( NetClient parent ) {
		this.parent = parent;
	}
	
	public void onReceive( Context context, Intent intent ) {
		// Determine the received message.
		String action = intent.getAction();
		Log.d(NetClient.TAG,"BroadcastReceiver:  NetClientIF Action = > " + action );
		
		
		// Only "Cancel" is acted on; a "Retry" broadcast reaches this receiver but is ignored.
		if ( action.compareTo("Cancel") == 0 ) {
			final int id = intent.getIntExtra( "notification_id", 0);
			Log.d(NetClient.TAG,"BroadcastReceiver:   id = " + id);
			// Click on Cancel button kills the notification.
			parent.notificationManager.cancel(id);
			// Unregistered on cancel, so each downloadFile call registers it again.
			parent.activity.unregisterReceiver(parent.cancelReceiver);
			// Set before disconnect so the download loop stops and the failure callback reports -1
			// rather than 0.
			parent.cancelFlag = 1;
			parent.disconnect();
		}
	}
 }

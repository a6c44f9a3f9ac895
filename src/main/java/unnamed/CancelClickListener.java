package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrino.ioioscript.NotifyClickAct;

	/**
	 * Cancel button click listener.
	 */
	public final class CancelClickListener implements View.OnClickListener
	{
		/**
		 * Broadcasts "Cancel" with the notification id so CancelReceiver stops the download, then
		 * removes the notification and closes the activity.
		 */
		private NotifyClickAct activity;
		
		/**
		 * Cancel button click listener.
		 * @param activity Activity of the button
		 */
		public CancelClickListener( NotifyClickAct activity )
		{
			this.activity = activity;
		}
		
		/**
		 * Send cancel notification broadcast
		 * to the NetClient object
		 * and dismiss the notification.
		 */
		public void onClick( View v )
		{
			Intent cancelIntent = new Intent( "Cancel" );
			// Add the Notification ID to the Intent.
			cancelIntent.putExtra( "notification_id", NotifyClickAct.getAction( activity ) );
			activity.sendBroadcast( cancelIntent );
			// Remove the notification from the Notification Bar.
			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NotifyClickAct.getAction( activity ));
			activity.finish();
		}
	}

package unnamed;

import android.view.View;

import com.lanrino.ioioscript.NotifyClickAct;

	/**
	 * Dismiss button click listener.
	 */
	public final class DismissClickListener implements View.OnClickListener
	{
		private NotifyClickAct activity;
		
		/**
		 * Dismiss button click listener.
		 * @param activity
		 */
		public DismissClickListener( NotifyClickAct activity )
		{
			this.activity = activity;
		}
		
		/*
		 * Dismiss the NotifyClickAct activity.
		 */
		public void onClick( View v )
		{
			// Only closes the activity; the notification and the download continue.
			activity.finish();	
		}
	}

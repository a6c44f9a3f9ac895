/*
 * Handles broadcasts for the watch extension. Only extras with Type "Hello" trigger any action:
 * the WatchExtensionClient connects, then redraws rootView at alignment 0,0, or shows "Hi" when
 * there is no root view yet.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final class MessageReceiver extends BroadcastReceiver {
		private WatchExtensionClient service;
		
		MessageReceiver(WatchExtensionClient service) {
			this.service = service;
		}
		@Override
		public final void onReceive(Context context, Intent intent) {
			intent.getAction();
			Bundle b = intent.getExtras();
			// Without extras the type is null, so only the log line runs.
			String type = b != null ? b.getString("Type") : null;
			Log.d(WatchExtensionClient.TAG, "SmartWatch: Type=" + type);
			
			if ("Hello".equals(type)) {
				service.connect();
				
				if(service.rootView != null) {
					service.ShowImage(service.rootView, 0, 0);
				} else {
					service.ShowMessage("Hi");
				}
			}
		}
	}

/*
 * Turns messages sent to the watch extension's handler into script events. msg.what picks the
 * event kind, and the data bundle carries one string argument p1 and two int arguments p2 and p3.
 * Most kinds build a call to the script function name stored in the matching WatchExtensionClient
 * callback field, pass it to events.OnEvent, and do nothing when that field is null. Show and
 * touch also redraw rootView or route the touch into it. Sensor messages forward p1 unchanged as
 * the event text.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ServiceHandler extends Handler {
		private WatchExtensionClient service;
		
		ServiceHandler(WatchExtensionClient service) {
			this.service = service;
		}
		@Override
		public final void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// Missing keys read as null for p1 and 0 for p2 and p3.
			String p1 = b.getString("p1");
			int p2 = b.getInt("p2");
			int p3 = b.getInt("p3");
			Log.d(WatchExtensionClient.TAG, "SmartWatch: Got Message p1=" + p1);
			switch (msg.what) {
			case 20: // swipe
				if (service.onSwipeCallback != null) {
					service.events.OnEvent(service.onSwipeCallback + "(\\\"" + p1 + "\\\")");
				}
				break;
			case 21: // show
				if (service.rootView != null) {
					service.ShowImage(service.rootView, 0, 0);
				}
				if (service.onShowCallback != null) {
					service.events.OnEvent(service.onShowCallback + "()");
				}
				break;
			case 22: // hide
				if (service.onHideCallback != null) {
					service.events.OnEvent(service.onHideCallback + "()");
				}
				break;
			case 23: // touch
				if (service.onTouchCallback != null) {
					// For example, callback "tap" with p1 "down", p2 10 and p3 20 sends
					// tap('down',10,20).
					service.events.OnEvent(service.onTouchCallback + "('" + p1 + "'," + p2 + "," + p3 + ")");
				}
				if (service.rootView != null) {
					WatchExtensionClient.dispatchTouch(service.rootView, p1, p2, p3);			
				}
				break;
			case 24: // start
				if (service.onStartCallback != null) {
					service.events.OnEvent(service.onStartCallback + "()");
				}
				break;
			case 25: // stop
				if (service.onStopCallback != null) {
					service.events.OnEvent(service.onStopCallback + "()");
				}
				break;
			case 26: // back
				if (service.onBackCallback != null) {
					service.events.OnEvent(service.onBackCallback + "()");
				}
				break;
			case 27: // menu
				if (service.onMenuCallback != null) {
					service.events.OnEvent(service.onMenuCallback + "()");
				}
				break;				
			case 28: // sensor
				service.events.OnEvent(p1);
				break;				
			default:
				super.handleMessage(msg);
			}
		}
	}

/*
 * Wraps a named watch sensor with two routes. When SmartWatchService.instance existed at
 * construction, calls go straight to that service. Otherwise start and stop send messages (what 30
 * and 31) carrying the sensor type through the static WatchExtensionClient.messenger. Because
 * display is static, the latest constructed sensor decides the route for every instance and for
 * the static helpers. setCallback stores the script function name on the service when there is
 * one, or locally for the start message, so call it before start.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

public final class SwSensor {
		private WatchExtensionClient service;
		private static SmartWatchService display;
		private static String tag = "Nxt";
		private String callback, type;
		
		public SwSensor(WatchExtensionClient service, String name, String sampleRate) {
			Log.d(tag, "Creating SwSensor...");
			this.service = service;
			this.type = name;
			sampleRate.toLowerCase();
			display = SmartWatchService.instance;
	}
				
		public static boolean isSensorAvailable() {			
			return display != null && display.isCalibrated();
		}
		
		public static void setSensorEnabled(boolean enable) {
			if (display != null) display.setCalibrating(enable);			
		}
		
		public void setCallback(String callback) {
			if (display != null) { 
				display.callbackName = callback;
			} else {
				this.callback = callback;				

			}
		}
		public static void setSensorScale(float scale) {
			display.sendInterval = scale;
		}
		
		public void stop() {
			if (display != null) { 
				display.stopSensors();
			} else {
				Log.d(tag,"Sending 'stopsensor' message");
				 
				Message msg = Message.obtain(null, 31, 0, 0);
					Bundle b = new Bundle();
					b.putString("type", type);
					msg.setData(b);
					try {
							// Without a messenger the message is not sent and nothing reports it.
							if(WatchExtensionClient.messenger != null) {
								WatchExtensionClient.messenger.send(msg);
								}
							} catch (RemoteException e) {
			    		e.printStackTrace();
			    }  		    	   				
				}
				
		}
		public void start() {
			if (display != null) {
				display.startSensor(type);
			} else {
				Log.d(tag,"Sending 'startsensor' message: type=" + type + " cb=" + callback);
				
				Message msg = Message.obtain(null, 30, 0, 0);
				Bundle b = new Bundle();
				b.putString("type", type);
				b.putString("callback", callback);
				msg.setData(b);
				try {
					if (WatchExtensionClient.messenger != null) {
						WatchExtensionClient.messenger.send(msg);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

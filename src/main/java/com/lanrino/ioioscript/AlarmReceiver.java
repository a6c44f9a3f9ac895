/*
 * Turns an alarm broadcast into an activity launch. It copies the alarm, app file and options
 * extras from the broadcast into a new launcher intent. It starts NewActivity when an app file is
 * given and AndroidScriptFree otherwise, both in this app's package.
 */
package com.lanrino.ioioscript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 
 * Receives alarms and creates the main IOIO Activity
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

	  private static String logTag = "Nxt";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(logTag, "Got Alarm broadcast");
		
		Intent launchIntent = new Intent(); 
		Bundle extras = intent.getExtras();
		
		// A broadcast with no extras starts nothing.
		if (extras != null) {
			
			String appFile = extras.getString(NewActivity.extraAppFile);
			Log.d(logTag, "EXTRA_APP_FILE = " + appFile);
			
			String appOptions = extras.getString(NewActivity.extraAppOptions);
			Log.d(logTag, "EXTRA_APP_OPTIONS = " + appOptions);
			
			String appAlarm = extras.getString(NewActivity.extraAppAlarm);
			Log.d(logTag, "EXTRA_APP_ALARM = " + appAlarm);
			
			// The alarm extra is always forwarded, even when it is null.
			launchIntent.putExtra(NewActivity.extraAppAlarm, appAlarm);
			
			// Options are forwarded only together with an app file, so the no-file launch carries
			// only the alarm extra.
			if (appFile != null) {
				launchIntent.putExtra(NewActivity.extraAppFile, appFile);
				launchIntent.putExtra(NewActivity.extraAppOptions, appOptions);
			}
			
			if (appFile != null) {
				launchIntent.setClassName(context.getPackageName(), "com.lanrino.ioioscript.NewActivity");
			} else {
				launchIntent.setClassName(context.getPackageName(), "com.lanrino.androidscriptfree.AndroidScriptFree");
			}
			
			launchIntent.setAction(Intent.ACTION_MAIN); 
			// A BroadcastReceiver context has no task of its own, and Android requires
			// FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
			
			context.startActivity(launchIntent);
		}
	}
}

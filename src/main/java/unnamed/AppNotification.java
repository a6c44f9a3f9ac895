/*
 * Posts a status-bar notification that reopens the app when tapped. The constructor sets the icon
 * and a launcher intent, aimed at one of two activities depending on whether the hosting script
 * runs remotely; in the remote case the intent carries the script file and options. Callers then
 * set the id, text, lights and large icon before calling show(). Both show() and cancel() address
 * the notification by the tag "spr_" plus the id and the fixed number 111, so each id holds at
 * most one notification.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.NewActivity;

public final class AppNotification implements IBase {
	private Context context;
	private Notification.Builder builder;
	private NotificationManager notificationManager;
	private static String TAG = "Nxt";
	private String notificationTag;
	private String flags;
	
	public AppNotification(Context context,IEvent listener,String flags) {
		this.context=context;
		// Flags are lowercased and matched as substrings, so "FullScreen,AutoCancel" turns on both
		// the full-screen and auto-cancel options.
		this.flags = flags.toLowerCase();
		
		// The context must be an IOIOScript activity; any other context fails this cast.
		final IOIOScript parent=(IOIOScript) context;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder= new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.icon);
		Intent intent = new Intent();
		if(parent.isRemote) {
			intent.setClassName(context.getPackageName(),
					"com.lanrino.ioioscript.NewActivity");
		} else {
			intent.setClassName(context.getPackageName(), "com.lanrino.androidscriptfree.AndroidScriptFree");
		}
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		if (parent.isRemote) {
			Log.d(TAG,"parent.m_appFile = " + parent.mainAsset);
			intent.putExtra(NewActivity.extraAppFile, parent.mainAsset);
			intent.putExtra(NewActivity.extraAppOptions, parent.options);
		}
		
		// The same PendingIntent serves both as the tap action and, when the fullscreen flag is
		// set, as the full-screen intent.
		PendingIntent pi = PendingIntent.getActivity((IOIOScript)context, 0, intent, 0);
		builder.setContentIntent(pi);
		if(this.flags.indexOf("fullscreen")>=0) {
			builder.setFullScreenIntent(pi, true);
		}
		if(this.flags.indexOf("autocancel")>=0) {
			builder.setAutoCancel(true);
		}
	}

	@Override
	public void SetId(String tag) {
		notificationTag = tag;
	}
	
	public void show() {
		// For full-screen notifications, the one already posted under this tag is removed before
		// posting again.
		if(this.flags.indexOf("fullscreen")>=0) {
			cancel();
		}
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// If SetId was never called, the tag becomes "spr_null". The notification is built from
		// the builder's current state, so later setter calls only show on the next show().
		notificationManager.notify("spr_"+notificationTag,111,builder.getNotification());
	}
	public void setLights(int color,int on,int off) {
		builder.setLights(color,on,off);
	}
	public void setLargeIcon(String url) throws Exception {
		// A null url leaves the large icon unchanged; exceptions from loading the image reach the
		// caller.
		if(url!=null) {
			Bitmap bm = ScriptFileUtils.loadDrawable(context, url, IOIOScript.mainDir).getBitmap();
			builder.setLargeIcon(bm);
		}
	}
	public void setText(String bar,String title,String content) {
		builder.setTicker(bar);
		builder.setContentTitle(title);
		builder.setContentText(content);
	}
	/**
	 * Remove the notification.
	 */
	public void cancel() {
		// Uses the same tag and number as show(), so it removes only the notification posted for
		// this id.
		notificationManager.cancel("spr_"+notificationTag,111);
	}
	
}

package com.lanrino.ioioscript;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service (App.StartService / StopService): runs the script Service.js of
 * the app's folder in its own engine until it is stopped.
 */
public class MyService extends Service {

	private ScriptEng engine;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (engine == null) {
			engine = new ScriptEng(this, "Service");
			engine.loadScript(IOIOScript.mainDir + "Service.js");
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (engine != null) engine.destroy();
		engine = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import unnamed.ControlBase;
import unnamed.ExtensionContract;
import unnamed.ExtensionInfo;
import unnamed.ExtensionIntentTask;
import unnamed.TouchEvent;

/**
 * Stand-in for the Sony SmartExtension API's extension service (no registry serves it): it runs each intent of the host app through
 * ExtensionIntentTask, registers the extension with the host, and drives one control per host
 * app through its lifecycle, keys, touches, swipes and menu.
 */
public abstract class ExtensionService extends Service {

	private static final String CONTROL = "com.sonyericsson.extras.aef.control.";

	/** The extension key; the host app's intents must carry it. */
	protected String key;
	private final Map<String, ControlBase> controls = new HashMap<String, ControlBase>();
	private Handler handler;
	private int startId;

	public ExtensionService(String extensionKey) {
		key = extensionKey;
	}

	public ControlBase createControlExtension(String hostAppPackageName) {
		throw new IllegalArgumentException("This extension has no control");
	}

	protected abstract ExtensionInfo getRegistrationInformation();

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int id) {
		if (intent != null) handler.post(new ExtensionIntentTask(this, intent, id));
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Notes the start id of the intent being handled. */
	public static void noteStartId(ExtensionService s, int startId) {
		s.startId = startId;
	}

	/** After an intent: the service keeps running while it has controls. */
	public static void stopWhenIdle(ExtensionService s, boolean accessoryConnected) {
		if (!accessoryConnected && s.controls.isEmpty()) s.stopSelf(s.startId);
	}

	/** Notification intents: this extension shows no notifications. */
	public static void handleNotification(ExtensionService s, Intent intent) {
	}

	/** Widget intents: this extension has no widget. */
	public static void handleWidget(ExtensionService s, Intent intent) {
	}

	/** Control intents, for the control of the host app that sent them. */
	public static void handleControl(ExtensionService s, Intent intent) {
		String key = intent.getStringExtra("extension_key");
		String host = intent.getStringExtra("aha_package_name");
		if (s.key == null || !s.key.equals(key) || host == null) return;
		String action = intent.getAction().substring(CONTROL.length());
		ControlBase control = s.controls.get(host);
		if (control == null) {
			if (!action.equals("START")) return;
			control = s.createControlExtension(host);
			s.controls.put(host, control);
		}
		if (action.equals("START")) control.start();
		else if (action.equals("RESUME")) control.resume();
		else if (action.equals("PAUSE")) control.pauseControl();
		else if (action.equals("STOP")) {
			control.stopControl();
			control.destroy();
			s.controls.remove(host);
		} else if (action.equals("KEY_EVENT"))
			control.handleKey(intent.getIntExtra("event_type", 0), intent.getIntExtra("key_code", 0));
		else if (action.equals("TOUCH_EVENT"))
			control.handleTouch(new TouchEvent(intent.getIntExtra("action", 0), intent.getIntExtra("x_pos", 0),
					intent.getIntExtra("y_pos", 0)));
		else if (action.equals("SWIPE_EVENT")) control.handleButton(intent.getIntExtra("direction", 0));
		else if (action.equals("MENU_ITEM_SELECTED")) control.handleMenuSelect(intent.getIntExtra("menu_item_id", 0));
	}

	/** The locale changed: nothing here depends on it. */
	public void onLocaleChanged() {
	}

	/** Registers the extension with the host apps' registration provider. */
	public void register() {
		try {
			getContentResolver().insert(ExtensionContract.extensionsUri, getRegistrationInformation().toContentValues());
		} catch (RuntimeException e) {
			Log.w("Nxt", "No host app to register with: " + e);
		}
	}

	/** Stops the service when nothing needs it. */
	public void stopIfIdle() {
		stopWhenIdle(this, false);
	}
}

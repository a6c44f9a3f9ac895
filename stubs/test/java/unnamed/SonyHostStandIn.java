package unnamed;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrino.ioioscript.SampleExtensionService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Sony host app of a SmartWatch: it starts the extension service, hands it the
 * control intents a watch would cause (start, touch, key, swipe, stop), and keeps what the
 * extension sends back: the images for the display, vibrations and screen states.
 */
public final class SonyHostStandIn extends BroadcastReceiver {

	public static final String HOST = "com.sonyericsson.extras.smartwatch";
	private static final String CONTROL = "com.sonyericsson.extras.aef.control.";

	public final List<Bitmap> images = new ArrayList<Bitmap>();
	public final List<String> requests = new ArrayList<String>();
	private final ServiceController<SampleExtensionService> service;
	private int startId;

	public SonyHostStandIn(Application app) {
		shadowOf(app).grantPermissions("com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] { "DISPLAY_DATA", "VIBRATE", "SET_SCREEN_STATE", "STOP_REQUEST" })
			filter.addAction(CONTROL + a);
		app.registerReceiver(this, filter);
		service = Robolectric.buildService(SampleExtensionService.class).create();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction().substring(CONTROL.length());
		if (action.equals("DISPLAY_DATA")) {
			byte[] png = intent.getByteArrayExtra("data");
			images.add(BitmapFactory.decodeByteArray(png, 0, png.length));
		} else {
			requests.add(action + (intent.hasExtra("screen_state") ? " " + intent.getIntExtra("screen_state", -1) : ""));
		}
	}

	/** The extension service's binder, which phone apps bind to. */
	public android.os.IBinder binder() {
		return service.get().onBind(new Intent());
	}

	public void start() {
		send("START");
		send("RESUME");
	}

	/** action 0 press, 2 release; x and y in display pixels. */
	public void touch(int action, int x, int y) {
		send(control("TOUCH_EVENT").putExtra("action", action).putExtra("x_pos", x).putExtra("y_pos", y));
	}

	/** direction 0 up, 1 down, 2 left, 3 right. */
	public void swipe(int direction) {
		send(control("SWIPE_EVENT").putExtra("direction", direction));
	}

	public void key(int eventType, int keyCode) {
		send(control("KEY_EVENT").putExtra("event_type", eventType).putExtra("key_code", keyCode));
	}

	public void stop() {
		send("PAUSE");
		send("STOP");
	}

	private void send(String action) {
		send(control(action));
	}

	private Intent control(String action) {
		return new Intent(CONTROL + action).putExtra("extension_key", SampleExtensionService.extensionKey)
				.putExtra("aha_package_name", HOST);
	}

	private void send(Intent intent) {
		// Calls the service directly on this thread; the host app broadcasts these intents, which
		// reach the service through the extension's receiver.
		service.get().onStartCommand(intent, 0, ++startId);
	}
}

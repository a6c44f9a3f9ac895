/*
 * Drives a smart-watch control. It forwards the watch's keys, buttons, touches and lifecycle to
 * clients, turns client requests into display, vibration, screen-state and sensor actions, and
 * starts the matching script or activity when nothing answers. Events go to the single listener
 * set by setListener while useServiceDisplay is true, or to every registered Messenger client
 * after one registers. Sensor listeners read and write this object's package-private fields,
 * including compass bounds kept in preferences. stop must follow start, because it unregisters the
 * receiver that start registers.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.ioioscript.NewActivity;
import com.lanrino.ioioscript.ScriptEng;

import java.util.ArrayList;
import java.util.Timer;

public final class SmartWatchService extends ControlBase {
	/**
	 * Set by the constructor so the static startApp can reach the most recent service; startApp
	 * throws if none has been constructed.
	 */
	public static SmartWatchService instance;
	ScriptEng scriptEngine;
	/**
	 * Read in the constructor; it prefixes the hello and reply broadcast actions, names the wake
	 * lock and decides which script start() loads.
	 */
	private static String appName = "";

	float[] accelValues;

	/**
	 * Shared by AccelListener and MagnetListener as the throttle for sends; sendInterval is
	 * compared with currentTimeMillis differences, so it is in milliseconds.
	 */
	long lastSendTime;
	public String callbackName;
	String sensorType;
	public float sendInterval = 0;

	String clientName = "";
	/**
	 * Routing switch: true sends events only to mListener, false broadcasts them to every
	 * registered Messenger; start() sets it true and registering a client sets it false.
	 */
	boolean useServiceDisplay = true;
	/**
	 * Cleared by checkApp before each hello and set again by ActionReceiver or by client
	 * registration; HelloTask reads it 300 ms later.
	 */
	boolean connected = false;
	long lastReceiveTime = 0;
	private long lastHelloTime = 0;

	// Client listener
	private SmartWatchClient mListener;

	// Messengers of the registered clients.
	private ArrayList clients = new ArrayList();

	// Menu items
	private Bundle[] mMenuBundles = new Bundle[3];

	private boolean started = false;
    private PendingAction pendingAction = null;
    /**
     * Calibration bounds, where 0 means unset to MagnetListener; startSensor loads them and
     * setCalibrating(false) saves them.
     */
    float magnetMaxX = 0, magnetMinX = 0;
    float magnetMaxY = 0, magnetMinY = 0;
    float magnetMaxZ = 0, magnetMinZ = 0;
    public int controlWidth;
    public int controlHeight;
    /**
     * Passed to every ScriptFileUtils load and save of the six bounds so they live in one store.
     */
    private String calibrationPrefs = "spr_sw_compass";

    /**
     * A no-argument Handler binds to the looper of the thread that builds the service, so
     * DelayedSend runs there.
     */
    private Handler uiHandler = new Handler();

	Context context;
	Handler replyHandler;
	private String hostPackage;

	static String TAG = "Nxt";
	static final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	// Where PendingAction draws its animation frames, and the fade it asks of a SmartWatch 2
	static int zoneWidth, zoneHeight;
	static int fadeAlpha = 255, fadeLevel = 100;

	static void setFadeAlpha(int alpha) {
		fadeAlpha = alpha;
	}

	static void setFadeLevel(int level) {
		fadeLevel = level;
	}

	static int defaultWidth = 46;
	static int defaultHeight = 46;
	static int timeoutMs = 500;
	public static boolean isSmartWatch2 = false;

	private Sensor accelSensor = null;
	/**
	 * Built during field initialisation, before the constructor body; the listeners only keep the
	 * reference and read fields when events arrive.
	 */
	private final SensorListener accelListener = new AccelListener(this);
	private Sensor magnetSensor = null;
	private final SensorListener magnetListener = new MagnetListener(this);
	private Sensor sensorSlotQ = null;
	private final SensorListener lightListener = new LightListener(this);
	boolean calibrating = false;

	private final BroadcastReceiver screenReceiver = new ActionReceiver(this);

	private PowerManager.WakeLock wakeLock;

	/** SmartWatch Magnetometer Filter */
    MagnetFilter magnetFilter;
    private MagnetFilter magnetFilterBackup;

    /**
     * Normalised magnetometer reading written by MagnetListener and fed to getRotationMatrix in
     * place of raw values.
     */
    float[] magnetOffsets = new float[3];

	public SmartWatchService(String hostAppPackageName, Context context,
			Handler messageHandler) {
		super(context, hostAppPackageName);
		instance = this;
		replyHandler = messageHandler;
		this.context = context;
		hostPackage = hostAppPackageName;

		Log.d(TAG, "Creating SmartWatch service");

		// The check runs after super and the field assignments, so instance already points at this
		// object when the exception is thrown.
		if (messageHandler == null) {
			throw new IllegalArgumentException(
					"handler == null");
		}
		// Must be set before the two size lookups below, which choose different dimension
		// resources from it.
		isSmartWatch2 = DeviceCheck.isSmartWatch2Host(context, hostAppPackageName);
		if (isSmartWatch2) { Log.d(TAG,"SmartWatch 2 detected!");}

		controlWidth = getControlWidth(context);
		controlHeight = getControlHeight(context);
        Log.d(TAG,"hostAppPackageName = " + hostAppPackageName);
        appName = ScriptFileUtils.getAppName(context);
        Log.d(TAG,"App name = " + appName);
	}

	/**
	 * Queues a DelayedSend on uiHandler so the message reaches all registered clients after
	 * delayMs.
	 */
	private void sendDelayed(int msgId, String p1, int p2, int p3, long delayMs) {
		DelayedSend send = new DelayedSend(this, msgId, p1, 0, 0);
		uiHandler.postDelayed(send, delayMs);
    }

	public static void launchActivity(Context context, String filePath)
	{
		Log.d(TAG,"Starting SmartWatch activity...");
		// The activity receives the file to run and an option naming the watch model; NEW_TASK is
		// required because context need not be an Activity.
		Intent i = new Intent(context, com.lanrino.ioioscript.NewActivity.class);
		i.setAction(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(NewActivity.extraAppFile, filePath);
        i.putExtra(NewActivity.extraAppOptions,isSmartWatch2 ? "SmartWatch2" : "SmartWatch");
		context.startActivity(i);
	}

    public static void startApp(String path, boolean force)
    {
        Log.d(TAG,"SW StartApp path = " + path);
        // Goes through checkApp, so a call within 3 s of the last hello or of incoming data does
        // nothing.
        instance.checkApp(path, true);
    }

	public static int getControlWidth(Context context) {
		int width = defaultWidth;
		if (isSmartWatch2) width = context.getResources().getDimensionPixelSize(com.lanrino.androidscriptfree.R.dimen.smart_watch_2_control_width);
		else width = context.getResources().getDimensionPixelSize(com.lanrino.androidscriptfree.R.dimen.smart_watch_control_width);
		return width;
	}

	public static int getControlHeight(Context context) {
		int height = defaultHeight;
		if (isSmartWatch2) height = context.getResources().getDimensionPixelSize(com.lanrino.androidscriptfree.R.dimen.smart_watch_2_control_height);
		else height = context.getResources().getDimensionPixelSize(com.lanrino.androidscriptfree.R.dimen.smart_watch_control_height);
		return height;
	}

	/**
	 * Drops the message when no listener has been set.
	 */
	final void sendToClient(int msgId, String p1, int p2, int p3) {
		if (mListener != null) {
			mListener.dispatchEvent(msgId, p1, p2, p3);
		}
	}

    //Check whether an app answers the hello broadcast, or run the app for this filePath.
    //Unless forceLoad is set, the app is also run when a different client is connected.
	private void checkApp(String filePath, boolean forceLoad)
    {
        // Example: if ActionReceiver fired 1 s ago the check is skipped, and a hello sent 2 s ago
        // suppresses another one the same way.
        if (System.currentTimeMillis() - lastReceiveTime < 3000) return; // No checking while something is receiving data
        if (System.currentTimeMillis() - lastHelloTime < 3000) return; // Don't spam multiple checks
        lastHelloTime = System.currentTimeMillis();
        Log.d(TAG,"Checking for app: " + filePath);
        HelloTask hello = new HelloTask(this,forceLoad,filePath);
        // Cleared before the broadcast so that only a reply arriving within 300 ms, through
        // ActionReceiver, can set it back and keep HelloTask from launching.
        connected = false;
            //Broadcast an AndroidScript 'hello'
            Log.d(TAG, "Broadcasting msg: " + "Hello");
            Intent message = new Intent(appName+"_SWS");
            message.putExtra("Type","Hello");
            message.putExtra("Param1","");
            message.putExtra("Param2",0);
            message.putExtra("Param3",0);
            context.sendBroadcast(message);
            // If there is no response within 300ms, HelloTask launches the app.
            final Timer t = new Timer();
            // Each call creates a new Timer whose thread runs HelloTask once.
            t.schedule(hello, 300);
    }

    //If no-one is connected to SmartWatchService, we must launch the App ourselves
    private boolean hasClients() {
        Log.d(TAG, "Client count = " + clients.size());
        return (clients.size() > 0);
    }

	private void registerAccelerometer() {
		try {
			// Start the Accelerometer.
			Log.d("Nxt","Registering accelerometer listener");
			Sensor sensor = accelSensor;
			SensorListener listener = accelListener;
			if (listener == null) {
				throw new IllegalArgumentException("listener == null");
			}
			sensor.listener = listener;
			sensor.rate = 1;
			sensor.mode = 0;
			sensor.register();
		} catch (SensorException se) {
			// A SensorException from register is only logged, and the sensor stays unregistered.
			Log.d("Nxt","Error: Failed to register sensor listeners");
		}
	}

	private void releaseSensors() {
		// Clears all three slots so that a later startSensor fetches fresh sensors.
		if (accelSensor != null) {
			accelSensor.unregister();
		}
		accelSensor = null;
		sensorSlotQ = null;
		magnetSensor = null;
	}

    // SmartWatch Events
	@Override
	public final void handleMenuSelect(int menuItemId) {
		Log.d(TAG, "onMenuItemSelected() - menu item " + menuItemId);
	}

	@Override
	public final void handleKey(int action, int keyCode) {
		Log.d(TAG, "onKey()");
		// Only action 1 is acted on: keyCode 8 sends 27, logged as showing the menu, and keyCode 7
		// sends 26, logged as the back button.
		if (action == 1 && keyCode == 8) {
			Log.d(TAG, "Showing menu");
			if (useServiceDisplay) sendToClient(27, "", 0, 0);
			else broadcastToClients(27, "", 0, 0);
		} else if (action == 1 && keyCode == 7) {
			Log.d(TAG, "onKey() - back button intercepted.");
			if (useServiceDisplay) sendToClient(26, "", 0, 0);
			else broadcastToClients(26, "", 0, 0);
		}
	}

	public final void vibrate(int onDuration, int offDuration, int cycles) {
		startVibrator(onDuration, offDuration, cycles);
	}

    public final void broadcastToClients(int msgId, String p1, int p2, int p3) {
        // Each client gets its own Message and Bundle, because a Message that has been sent cannot
        // be reused.
        for (int i=clients.size()-1; i>=0; i--) {
            try {
                Log.d(TAG, "Sending service message: " + msgId);
                Message msg = Message.obtain(null, msgId, 0, 0);
                Bundle b = new Bundle();
                b.putString("p1", p1);
                b.putInt("p2", p2);
                b.putInt("p3", p3);
                msg.setData(b);
                ((Messenger) clients.get(i)).send(msg);
            } catch (RemoteException e) {
                // The client is dead.  Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                Log.d(TAG, "Removing dead client");
                clients.remove(i);
            }
        }
    }

	// Send an image to the SmartWatch.
	public final void sendImage(Bitmap image, int xPos, int yPos) {
		showBitmapAt(image, xPos, yPos);
	}

	/**
	 * Dispatches on msg.what and ignores unknown ids; replyTo is the client's Messenger for
	 * registering and unregistering.
	 */
	public final void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 1:
			Log.d(TAG, "Registering client");
			clients.add(msg.replyTo);
			// Stored in lower case for comparison with app paths in HelloTask; a registration
			// without a name throws here.
			clientName = data.getString("name").toLowerCase();;
			Log.d(TAG, "  Client name = " + clientName);
			connected = true;

			// Update clients after a short pause
            sendDelayed(24, "", 0, 0, 100);
            // Together with the call above, this repeats the ids start() (24) and resume() (21)
            // send, so a late client gets both, 100 and 200 ms after registering.
            sendDelayed(21, "", 0, 0, 200);
			// From now on events go to registered clients instead of mListener, until start() runs
			// again.
			useServiceDisplay = false;

			break;
		case 2:
			Log.d(TAG, "Un-registering client");
			clients.remove(msg.replyTo);
			break;
		case 3:
			byte[] img = data.getByteArray("Img");
			// The client's image bytes go to the host app as display data without being decoded
			// here.
			Intent intent = new Intent("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
			intent.putExtra("data", img);
			sendToHostApp(intent);
			break;
		case 4:
			int onDuration = data.getInt("onDuration");
			int offDuration = data.getInt("offDuration");
			int cycles = data.getInt("repeats");
			vibrate(onDuration,offDuration,cycles);
			break;
		case 5:
			String state = data.getString("state").toLowerCase();
			setState(state);
			break;
		case 6:
			String m = data.getString("Msg");
			showMessage(m);
			break;
		case 7:
			refresh();
			break;
		case 30:
			Log.d(TAG,"Got 'startsensor' message");
			String type = data.getString("type");
			// Set before startSensor so the listeners can use it from the first event.
			callbackName = data.getString("callback");
			startSensor(type);
			break;
		case 31:
			Log.d(TAG,"Got 'stopsensor' message");
			type = data.getString("type");
			stopSensors();
			break;
		}
	}

	public final void setListener(SmartWatchClient listener) {
		mListener = listener;
	}

    // Pass smartWatch touch events to client
	@Override
	public final void handleTouch(TouchEvent event) {
		if (event.action == 0) {
			if (useServiceDisplay) sendToClient(23, "Down", event.x, event.y);
			else broadcastToClients(23, "Down", event.x, event.y);
		} else if (event.action == 2) {
			if (useServiceDisplay) sendToClient(23, "Up", event.x, event.y);
			else broadcastToClients(23, "Up", event.x, event.y);
            // In client mode, releasing a touch when no clients remain relaunches the last
            // registered client by name, forced.
            if (!useServiceDisplay && !hasClients()) checkApp(clientName,true);
		}
	}

    public final void startSensor(String type)
    {
        String t = type.toLowerCase();
        SensorRegistry sensorRegistry = new SensorRegistry(context, hostPackage);
        // Orientation is tested first, so a type containing both words selects "ori"; a type
        // matching neither changes nothing.
        if (t.indexOf("orientation") >= 0)
        {
            sensorType = "ori";
            Log.d("Nxt", "Loading compass calibration");
            // Each bound falls back to its current in-memory value when nothing is stored.
            magnetMaxX = ScriptFileUtils.loadFloat(context, "MagnetMaxX", magnetMaxX, calibrationPrefs);
            magnetMinX = ScriptFileUtils.loadFloat(context, "MagnetMinX", magnetMinX, calibrationPrefs);
            magnetMaxY = ScriptFileUtils.loadFloat(context, "MagnetMaxY", magnetMaxY, calibrationPrefs);
            magnetMinY = ScriptFileUtils.loadFloat(context, "MagnetMinY", magnetMinY, calibrationPrefs);
            magnetMaxZ = ScriptFileUtils.loadFloat(context, "MagnetMaxZ", magnetMaxZ, calibrationPrefs);
            magnetMinZ = ScriptFileUtils.loadFloat(context, "MagnetMinZ", magnetMinZ, calibrationPrefs);
            // New filters on every start discard any earlier smoothing state.
            magnetFilter = new MagnetFilter(this, 5);
            magnetFilterBackup = new MagnetFilter(this, 5);
            accelSensor = sensorRegistry.getSensor("Accelerometer", null);
            // The listener is attached only on a SmartWatch 2 host; on other hosts the sensor is
            // fetched but not registered here.
            if (isSmartWatch2) {
                registerAccelerometer();
            }
        }
        else
        if (t.indexOf("accelerometer") >= 0)
        {
            sensorType = "acc";

            accelSensor = sensorRegistry.getSensor("Accelerometer", null);
            if (isSmartWatch2) {
                registerAccelerometer();
            }
        }
    }


    // Start calibrating the compass, or stop and save the calibration
    public final void setCalibrating(boolean isCal)	{
        calibrating = isCal;
        if (!calibrating) {
            Log.d("Nxt","Saving compass calibration");
            ScriptFileUtils.saveFloat(context, "MagnetMaxX", magnetMaxX, calibrationPrefs);
            ScriptFileUtils.saveFloat(context, "MagnetMinX", magnetMinX, calibrationPrefs);
            ScriptFileUtils.saveFloat(context, "MagnetMaxY", magnetMaxY, calibrationPrefs);
            ScriptFileUtils.saveFloat(context, "MagnetMinY", magnetMinY, calibrationPrefs);
            ScriptFileUtils.saveFloat(context, "MagnetMaxZ", magnetMaxZ, calibrationPrefs);
            ScriptFileUtils.saveFloat(context, "MagnetMinZ", magnetMinZ, calibrationPrefs);
        } else {
            Log.d("Nxt", "Calibrating...");
            // Zeroing marks every bound unset, so MagnetListener seeds them from the next
            // readings.
            magnetMaxX = 0; magnetMinX = 0;
            magnetMaxY = 0; magnetMinY = 0;
            magnetMaxZ = 0; magnetMinZ = 0;
        }
    }

	@Override
	public final void handleButton(int buttonId) {
		String button = "";
		// Ids 0 to 3 map to Up, Down, Left and Right; any other id sends an empty name.
		if (buttonId == 1) button = "Down";
		else if (buttonId == 0) button = "Up";
		else if (buttonId == 3) button = "Right";
		else if (buttonId == 2) button = "Left";
		if (useServiceDisplay) sendToClient(20, button, 0, 0);
		else broadcastToClients(20, button, 0, 0);
	}

	public final void showMessage(String message) {
        // The layout is inflated, measured and laid out by hand because it is never attached to a
        // window, then drawn into a bitmap the size of the control.
        Bitmap bmp = Bitmap.createBitmap(controlWidth, controlHeight, bitmapConfig);
        bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        LinearLayout parentView = new LinearLayout(context);
        parentView.setLayoutParams(new ViewGroup.LayoutParams(controlWidth, controlHeight));
        LinearLayout view = (LinearLayout) LinearLayout.inflate(context, isSmartWatch2 ? com.lanrino.androidscriptfree.R.layout.smartwatch2_message : com.lanrino.androidscriptfree.R.layout.smartwatch_message, parentView);
        TextView tv = (TextView) view.findViewById(com.lanrino.androidscriptfree.R.id.sample_control_text);
        tv.setText(message);
        view.measure(controlWidth, controlHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        showBitmap(bmp);
	}

    //Check if the service is calibrated yet.
    public final boolean isCalibrated() {
        // Falls back to the in-memory magnetMaxX when nothing is stored, so bounds calibrated but
        // not yet saved also count.
        float maxX = ScriptFileUtils.loadFloat(context, "MagnetMaxX", magnetMaxX, calibrationPrefs);
        return (maxX != 0);
    }

	@Override
	public final void destroy() {
		Log.d(TAG, "SmartWatch service onDestroy");
		releaseSensors();
		started = false;
        this.replyHandler = null;
	}

	public final void setMenus(String menuString) {
		Log.d(TAG, "Setting menus " + menuString);
		// Example: "Open:1, Close" gives two bundles, id 0 "Open" and id 1 "Close"; text after a
		// colon is dropped.
		String[] items = menuString.split(",");
		mMenuBundles = new Bundle[items.length];
		for (int i=0; i<items.length; i++) {
			String name = items[i].split(":")[0].trim();
			mMenuBundles[i] = new Bundle();
			mMenuBundles[i].putInt("menuItemId", i);
			mMenuBundles[i].putString("menuItemText", name);
		}
	}

	public final void setState(String state) {
		String s = state.toLowerCase();
		// After lowercasing, any string other than on, off or dim gives screen state 3.
		if (s.equals("on")) setScreenState(2);
		else if (s.equals("off")) setScreenState(0);
		else if (s.equals("dim")) setScreenState(1);
		else setScreenState(3);
	}

	public final void stopSensors() {
		// Release the sensors.
		if (accelSensor != null) {
			accelSensor.unregister();
		}
		accelSensor = null;
		sensorSlotQ = null;
		magnetSensor = null;
	}

	@Override
	public final void start() {
		Log.d(TAG, "SmartWatch service onStart");
		useServiceDisplay = true;
        // Replies arrive on appName + "_SWA", the counterpart of the "_SWS" hello sent by
        // checkApp.
        IntentFilter filter = new IntentFilter(appName+"_SWA");
        context.registerReceiver(screenReceiver, filter);
        // useServiceDisplay was just set true, so this goes to mListener.
        if (useServiceDisplay) sendToClient(24, "", 0, 0);
        else broadcastToClients(24, "", 0, 0);

        // Start the JavaScript engine for 'default' app
        scriptEngine = new ScriptEng(context, "");
        // When appName is "AndroidScript" the bundled sw.js runs; any other app runs its own
        // main.js.
        if (appName.equals("AndroidScript")) {
            scriptEngine.loadScript("/assets/sw.js");
            scriptEngine.ready = false;
        }
        else {
            scriptEngine.loadScript("/assets/user/main.js");
            scriptEngine.ready = false;
        }
	}

	@Override
	public final void stop() {
		Log.d(TAG, "SmartWatch service onStop");
        if (useServiceDisplay) sendToClient(25, "", 0, 0);
        else broadcastToClients(25, "", 0, 0);
		// Unregisters the receiver from start(); without a prior start, Android throws
		// IllegalArgumentException here.
		context.unregisterReceiver(this.screenReceiver);
		releaseSensors();
	}

	@Override
	public final void resume() {
		Log.d(TAG, "SmartWatch service onResume");
		if (!isSmartWatch2) {
			// On hosts other than SmartWatch 2, a partial wake lock is held from resume until
			// pause releases it.
			PowerManager serviceManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = serviceManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, appName + "WakeLock");
			if (wakeLock != null) {
				// Acquire the lock
				wakeLock.acquire();
			} else {
				Log.d(TAG, "Failed to get SmartWatch Wake Lock!");
			}
		}
        if (useServiceDisplay) sendToClient(21, "", 0, 0);
        else broadcastToClients(21, "", 0, 0);

        // In client mode with no registered clients, resuming relaunches the last client by name,
        // forced.
        if (!useServiceDisplay && !hasClients()) checkApp(clientName,true);
	}

	@Override
	public final void pause() {
		Log.d(TAG, "SmartWatch onPause");
		if (useServiceDisplay) sendToClient(22, "", 0, 0);
		else broadcastToClients(22, "", 0, 0);
		if (!isSmartWatch2 && wakeLock != null) {
			wakeLock.release();
		}
	}

	public final void refresh() {
        refreshDisplay();
	}

}

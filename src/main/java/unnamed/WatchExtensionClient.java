/*
 * Drives a smartwatch screen from a script through a bound SampleExtensionService. The constructor
 * sizes a reusable RGB_565 bitmap for the watch model, registers a broadcast receiver on appName +
 * "_SWS", and binds; SmartWatchConnection then fills the static messenger and connected flag.
 * Outgoing commands are Messenger messages whose what code selects the action: 3 image, 4 vibrate,
 * 5 screen state, 6 message, 7 stop. Each command is dropped silently while connected is false.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ISmartWatch;
import com.lanrino.ioioscript.SampleExtensionService;

import java.io.ByteArrayOutputStream;

public class WatchExtensionClient implements ISmartWatch {
    static String TAG = "Nxt";
    /**
     * Static, so one size is shared by all instances. Building a version 2 client switches it to
     * 220x176, and nothing here sets it back to 128x128.
     */
    private static int watchWidth = 128;
    private static int watchHeight = 128;
    private int version = 1;
    /**
     * Static and written both here and by SmartWatchConnection; the constructor resets it to false
     * before binding.
     */
    static boolean connected = false;
    IEvent events;
    Context context;
    ViewGroup rootView;
    private Bitmap bitmap;

    public String    onShowCallback;
    public String    onHideCallback;
    public String    onStartCallback;
    public String    onStopCallback;
    public String    onTouchCallback;
    public String    onSwipeCallback;
    public String    onBackCallback;
    public String    onMenuCallback;

    /**
     * This field initializer runs before the constructor body, so replyMessenger exists by the
     * time connect binds and SmartWatchConnection reads it.
     */
    Messenger replyMessenger = new Messenger(new ServiceHandler(this));
    public static Messenger messenger;

    public WatchExtensionClient(Context context, IEvent event, int watchVersion) {
        new Handler();
        this.context = context;
        this.events = event;
        connected = false;
        version = watchVersion;
        // Any version above 1 selects 220x176. Version 1 or lower keeps whatever size the statics
        // already hold.
        if (version > 1) {
            Log.d(TAG, "SmartWatch 2 detected!");
            watchWidth = 220;
            watchHeight = 176;
        }
        Log.d(TAG, "SmartWatch Size = " + watchWidth + "x" + watchHeight);

        // Get the layout
        this.rootView = ((IOIOScript) this.context).adContainer;

        // Register a BroadcastReceiver for messages from service
        final String mFilter = ((IOIOScript) this.context).appName + "_SWS";
        // The action is the app name plus "_SWS"; broadcasts sent by sendBroadcastAction use
        // "_SWA" instead.
        final IntentFilter intFil = new IntentFilter(mFilter);
        // receiver is declared below, but as a field initializer it is already set when this line
        // runs.
        this.context.registerReceiver(this.receiver, intFil);

        // Create the bitmap that is used for all drawing
        bitmap = Bitmap.createBitmap(watchWidth, watchHeight, Bitmap.Config.RGB_565);
        // This one bitmap at the watch resolution is reused and drawn over by every
        // ShowImage(ViewGroup) call.
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        // bind to the service
        connect();
    }

    private final BroadcastReceiver receiver = new MessageReceiver(this);

    /*
     * A ServiceConnection to the Service
     */
    private ServiceConnection connection = new SmartWatchConnection(this);

    /*
     * Functions below implement the Interface
     */
    @Override
    public void SetMenu(String itemId, String itemText) {
        // Menus are not supported
    }

    @Override
    public void SetOnBack(String callback) {
        this.onBackCallback = callback;

    }

    @Override
    public void SetOnHide(String callback) {
        this.onHideCallback = callback;

    }

    @Override
    public void SetOnMenu(String callback) {
        this.onMenuCallback = callback;

    }

    @Override
    public void SetOnShow(String callback) {
        this.onShowCallback = callback;

    }

    @Override
    public void SetOnStart(String callback) {
        this.onStartCallback = callback;

    }

    @Override
    public void SetOnStop(String callback) {
        this.onStopCallback = callback;

    }

    @Override
    public void SetOnSwipe(String callback) {
        this.onSwipeCallback = callback;

    }

    @Override
    public void SetOnTouch(String callback) {
        this.onTouchCallback = callback;
    }

    @Override
    public void SetScreenState(String state) {
        // Sent as what=5, with the state string under the key "state".
        if (connected == true) {
            final Message msg = Message.obtain(null, 5, 0, 0);

            final Bundle data = new Bundle();
            data.putString("state", state);
            msg.setData(data);

            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void ShowImage(ViewGroup gui, @SuppressWarnings("unused") int quality, @SuppressWarnings("unused") int delay) {
        if (gui != null) {
            final View v = gui;
            // The view is measured at exactly the watch size and laid out from the origin, so
            // drawing it fills the shared bitmap whatever size it has in the app.
            v.measure(View.MeasureSpec.makeMeasureSpec(watchWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(watchHeight, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

            final Canvas c = new Canvas(this.bitmap);
            v.draw(c);

            showBitmap(this.bitmap);
        }
    }

    /**
     * Displays an image file on the SmartWatch screen.
     * 
     * @param fileName
     * file name
     */
    @Override
    public void ShowImage(String fileName, @SuppressWarnings("unused") int quality, @SuppressWarnings("unused") int delay) {
        try {
            // Any exception, including one from a failed or null load, is logged and no image is
            // sent.
            showBitmap(((IOIOScript) this.context).loadBitmap(fileName).getBitmap());
        } catch (Exception e) {
            Log.e(TAG, "Failed to load image: file" + e);
        }
    }

    @Override
    public void ShowMessage(String message) {
        if (connected == true) {
            // Sent as what=6, with the text under the key "Msg", capitalised unlike "state".
            final Message msg = Message.obtain(null, 6, 0, 0);

            final Bundle data = new Bundle();
            data.putString("Msg", message);
            msg.setData(data);

            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void StopApp() {
        if (connected == true) {
            // Sent as what=7 with no Bundle attached.
            final Message msg = Message.obtain(null, 7, 0, 0);

            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Vibrates the SmartWatch.
     */
    @Override
    public void Vibrate(int onDuration, int offDuration, int repeats) {
        if (connected == true) {
            // Sent as what=4, with the three ints passed through unchanged.
            final Message msg = Message.obtain(null, 4, 0, 0);

            final Bundle data = new Bundle();
            data.putInt("onDuration", onDuration);
            data.putInt("offDuration", offDuration);
            data.putInt("repeats", repeats);
            msg.setData(data);

            try {
                WatchExtensionClient.messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the stored int version widened to float.
     */
    public float getWatchVersion() {
        return version;
    }

    public final Object createSensor(String sensorType, String sensorSpeed) {
        SwSensor sensor = null;

        try {
            // Any exception from the SwSensor constructor is logged and null is returned, so
            // callers must check the result.
            sensor = new SwSensor(this, sensorType, sensorSpeed);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create SmartWatch Sensor!", e);
        }

        return sensor;
    }

    public final void disconnect() {
        // connected is static, so this test reads the state last written by any instance or by
        // SmartWatchConnection.
        if (connected) {
            Log.d(TAG, "Unbinding from service");
            context.unbindService(connection);
            connected = false;
        }
    }

    public static void showBitmap(Bitmap image) {
        Log.d(TAG, "ShowImage");
        if (connected) {
            Log.d(TAG, ".");

            // The image is scaled with filtering to the exact watch size, ignoring aspect ratio; a
            // 256x128 image sent to a 128x128 watch is squeezed horizontally to half its width.
            Bitmap sourceBM = Bitmap.createScaledBitmap(image, watchWidth, watchHeight, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The PNG bytes go out as what=3 under the key "Img", capitalised unlike
            // ServiceHelper's "img".
            sourceBM.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            // Place image into Bundle
            Message msg = Message.obtain(null, 3, 0, 0);

            Bundle data = new Bundle();
            data.putByteArray("Img", byteArray);
            msg.setData(data);

            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Injects one touch at (x, y) with down and event times both set to now. Only "Up" and "Down"
     * are handled; any other dir, or a null view, does nothing.
     */
    public static void dispatchTouch(View view, String dir, float x, float y) {
        if (view != null) {
            Log.d(TAG, "SimulateTouch: View=" + view + " dir=" + dir + " x=" + x + " y=" + y);

            if (dir.equals("Up")) {
                view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            } else if (dir.equals("Down")) {
                view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
            }
        }
    }

    public final void sendBroadcastAction(String type) {
        // The action is appName plus "_SWA", with the type under the extra "Type"; it pairs with
        // the "_SWS" action the constructor listens on.
        final String action = ((IOIOScript) this.context).appName + "_SWA";
        final Intent i = new Intent(action);
        i.putExtra("Type", type);
        this.context.sendBroadcast(i);
    }

    final void connect() {
        Log.d(TAG, "Connecting to service");
        // Any existing binding is released before binding again through the same connection
        // object.
        if (connected)
            context.unbindService(connection);

        Log.d(TAG, "Binding to service...");
        connected = false;
        Intent intent = new Intent(context, SampleExtensionService.class);
        // Flags 0 means this bind does not create the service, so onServiceConnected runs only
        // once SampleExtensionService is already running.
        context.bindService(intent, connection, 0);
    }
}

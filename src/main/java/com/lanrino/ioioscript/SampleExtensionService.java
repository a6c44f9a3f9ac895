/*
 * Sony SmartWatch extension service. On create it builds a registration key from the app name, and
 * it supplies the control and registration-info objects the base class asks for. Binding returns a
 * Messenger whose handler is built with this service, so bound clients reach it through messages.
 */
package com.lanrino.ioioscript;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import unnamed.ControlBase;
import unnamed.ServiceMessageHandler;
import unnamed.ExtensionInfo;
import unnamed.ScriptFileUtils;
import unnamed.SmartWatchService;
import unnamed.ExtensionInfoProvider;

public class SampleExtensionService extends ExtensionService {

    public static String extensionKey = "";

    public SampleExtensionService() {
        // The key given here is empty; onCreate assigns the real one to the inherited key field
        // before the base onCreate runs.
        super("");
    }

    @Override
    public final ControlBase createControlExtension(final String hostAppPackageName) {
        Log.d("Nxt", "SmartWatch Service: createControlExtension");
        Log.d("Nxt", "SmartWatch Service: SW Size = " + SmartWatchService.getControlWidth(this) + "x" + SmartWatchService.getControlHeight(this));
        // Each call replaces the stored control, so the public field holds only the most recently
        // created one.
        controlExtension = new SmartWatchService(hostAppPackageName, this, new Handler());
        return controlExtension;
    }
    public SmartWatchService controlExtension;

    @Override
    protected final ExtensionInfo getRegistrationInformation() {
        Log.d("Nxt", "SmartWatch Service: getRegistrationInformation");
        return new ExtensionInfoProvider(this);
    }

    private Messenger messenger = new Messenger(new ServiceMessageHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Nxt", "SmartWatch Service: binding");
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        // e.g. an app named Foo gets the key Foo.key.
        extensionKey = ScriptFileUtils.getAppName(this) + ".key";
        key = extensionKey;
        Log.d("Nxt", "SmartWatch Service: EXTENSION_KEY = " + extensionKey);
        super.onCreate();
        Log.d("Nxt", "SmartWatch Service: onCreate");
    }
}

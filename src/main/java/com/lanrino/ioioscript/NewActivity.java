/*
 * Starts a script app from an intent. The app file, options and alarm callback carried as extras
 * are copied into the inherited IOIOScript fields, and error reporting is set to "Broadcast" with
 * the remote flag on. The base onCreate then runs, and afterwards this process's id is broadcast.
 */
package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

public class NewActivity extends IOIOScript {

    public static String extraAppFile = "app_file";
    public static String extraAppOptions = "app_options";
    public static String extraAppAlarm = "app_alarm";
    /** The extra a launcher shortcut carries: the app file to run. */
    public static String EXTRA_ID = extraAppFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Starting NewActivity");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mainAsset = extras.getString(extraAppFile);
            Log.d(TAG, "EXTRA_APP_FILE = " + mainAsset);
            options = extras.getString(extraAppOptions);
            Log.d(TAG, "EXTRA_APP_OPTIONS = " + options);
            startCallback = extras.getString(extraAppAlarm);
            Log.d(TAG, "EXTRA_APP_ALARM = " + startCallback);
        }
        errorCallback="Broadcast";
        isRemote=true;

        // Runs only after the extras and flags are stored, so they are already in place when the
        // base setup runs.
        super.onCreate(savedInstanceState);

        // Broadcast this process's id
        broadcastMessageLogged("SetData", "PID,"+android.os.Process.myPid(), true);
    }
}

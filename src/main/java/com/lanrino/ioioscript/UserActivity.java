/*
 * Starts a script app from intent extras. The app file, options and alarm callback are copied into
 * the inherited fields, error reporting is set to "Broadcast" and the remote flag is set. The base
 * onCreate then runs, and this process's id is broadcast.
 */
package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

public class UserActivity extends IOIOScript {

    private static String extraAppFile = "app_file";
    private static String extraAppOptions = "app_options";
    private static String extraAppAlarm = "app_alarm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Starting UserActivity");


        Bundle extras = getIntent().getExtras();
        // With no extras, the inherited fields keep whatever values they already had.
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

        super.onCreate(savedInstanceState);

        // Broadcast this process's id
        broadcastMessageLogged("SetData", "PID,"+android.os.Process.myPid(), true);
    }



}

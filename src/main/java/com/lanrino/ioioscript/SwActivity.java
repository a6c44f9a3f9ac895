/*
 * Starts the script host for the smartwatch with no main asset, broadcast error reporting and the
 * remote flag set before the base setup, then broadcasts this process's id.
 */
package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

public class SwActivity extends IOIOScript {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Starting SwActivity");


        mainAsset = null;

        errorCallback="Broadcast";
        isRemote=true;

        super.onCreate(savedInstanceState);

        // Broadcast this process's id
        broadcastMessageLogged("SetData", "PID,"+android.os.Process.myPid(), true);
    }
}

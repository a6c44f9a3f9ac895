/*
 * Handles Pebble app-message broadcasts and starts an activity in a new task when the first
 * tuple's value is androidscript-startapp. The message is a JSON array of objects read through
 * their value key. The second tuple names the activity class, and the third gives an app name that
 * is only logged. Any exception, from bad JSON to missing tuples, is caught and logged, so the
 * message is dropped.
 */
package com.lanrino.ioioscript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PebbleReceiver extends BroadcastReceiver {

    private static String logTag = "Nxt";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Log.d(logTag, "Pebble: Got Broadcast");

            String action = intent.getAction();
            // A broadcast without an action makes this call throw, which the catch below handles.
            if (!action.equals("com.getpebble.action.app.RECEIVE"))
                return;
            UUID receivedUuid = (UUID) intent.getSerializableExtra("uuid");
            Log.d(logTag, "Pebble: Got UUID "+receivedUuid);

            final int transactionId = intent.getIntExtra("transaction_id", -1);
            String jsonData = intent.getStringExtra("msg_data");
            Log.d(logTag, "Pebble: Json: "+jsonData);

            final JSONArray data = new JSONArray(jsonData);

            if (data.length() == 0)
                return;

            JSONObject command = data.getJSONObject(0);

            String keyValue = command.getString("value");
            if (keyValue!=null && keyValue.equals("androidscript-startapp"))
            {
                String className = data.getJSONObject(1).getString("value");
                Log.d(logTag, "className="+className);

                // Package is the class name up to its last dot, e.g. a.b.Main gives a.b; a name
                // with no dot makes substring throw, which is caught.
                String packageName = className.substring(0,className.lastIndexOf("."));
                Log.d(logTag, "package="+packageName);

                String appName = data.getJSONObject(2).getString("value");
                Log.d(logTag, "appName="+appName);

                Log.d(logTag, "Starting app...");

                Intent startIntent = new Intent(Intent.ACTION_MAIN);
                // A receiver's context is not an activity, so starting an activity from it needs
                // the new-task flag.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.setClassName(packageName, className);

                context.startActivity(startIntent);
            }


        } catch (Exception e) {
            Log.d(logTag, "Pebble: failed to handle message: " + e);
            // ignore; no JSON or json isn't in the expected format
        }
    }


}

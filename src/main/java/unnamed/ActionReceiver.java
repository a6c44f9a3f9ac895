/*
 * Marks the service connected and stamps lastReceiveTime whenever the reply broadcast registered
 * in start() arrives; checkApp and HelloTask read both fields to tell whether an app answered the
 * hello.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final class ActionReceiver extends BroadcastReceiver {

	private SmartWatchService service;

	ActionReceiver(SmartWatchService smartWatchService) {
		service = smartWatchService;
	}

	@Override
    public final void onReceive(Context context, Intent intent) {
        this.service.connected = true;
        this.service.lastReceiveTime = System.currentTimeMillis();

        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        String actionType = extras.getString("Type");
        Log.d(SmartWatchService.TAG, "BroadcastReceiver: " + " Action=" + action + " Type=" + actionType);
    }


}

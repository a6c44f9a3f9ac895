/*
 * Maps the result of each SMS send broadcast to a status text and passes it to the owner's send
 * callback, unless no callback is set.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SentStatusReceiver extends BroadcastReceiver {
    private SmsSender owner;

    SentStatusReceiver(SmsSender owner) {
        this.owner = owner;
    }

    public final void onReceive(Context context, Intent intent) {
        // -1 is Activity.RESULT_OK, and 1 to 4 are SmsManager's generic failure, radio off, null
        // PDU and no service errors. Any other code raises no event.
        switch (getResultCode()) {
            case -1:
                if (owner.sendCallback != null) {
                    // The status sits in backslash-escaped quotes, so the event text reads like
                    // cb(\"Message sent\").
                    owner.eventHandler.OnEvent(owner.sendCallback
                            + "(\\\"Message sent\\\")");
                }
                break;
            case 1:
                if (owner.sendCallback != null) {
                    owner.eventHandler.OnEvent(owner.sendCallback
                            + "(\\\"Generic failure\\\")");
                }
                break;
            case 2:
                if (owner.sendCallback != null) {
                    owner.eventHandler.OnEvent(owner.sendCallback
                            + "(\\\"Radio off\\\")");
                }
                break;
            case 3:
                if (owner.sendCallback != null) {
                    owner.eventHandler.OnEvent(owner.sendCallback
                            + "(\\\"Null PDU\\\")");
                }
                break;
            case 4:
                if (owner.sendCallback != null) {
                    owner.eventHandler.OnEvent(owner.sendCallback
                            + "(\\\"No service\\\")");
                }
        }

    }
}

/*
 * Turns SMS delivery reports into script events: the result code of each delivery broadcast picks
 * a status text, which is passed to the owner's send callback.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeliveryStatusReceiver extends BroadcastReceiver {
    private SmsSender owner;

    DeliveryStatusReceiver(SmsSender owner) {
        this.owner = owner;
    }

    public final void onReceive(Context context, Intent intent) {
        // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. Any other code, or a null
        // sendCallback, raises no event.
        switch (getResultCode()) {
            case 0:
                if (owner.sendCallback != null) {
                    owner.eventHandler.OnEvent(owner.sendCallback + "(\\\"SMS not delivered\\\")");
                }
                break;
            case -1:
                if (owner.sendCallback != null) {
                    owner.eventHandler.OnEvent(owner.sendCallback + "(\\\"SMS delivered\\\")");
                }
        }

    }
}

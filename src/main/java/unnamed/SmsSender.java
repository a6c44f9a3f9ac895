/*
 * Sends SMS messages and reports their progress, and any incoming messages, to script callbacks
 * through an IEvent handler. The constructor registers receivers for the SMS_SENT and
 * SMS_DELIVERED actions, which sendSms triggers through PendingIntents. Those receivers and the
 * incoming-message receiver read this object's callback fields and eventHandler.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public final class SmsSender implements IBase {
    public String sendCallback;
    public String receiveCallback;
    private Context context;
    /**
     * Package-private so the receivers can raise events through it.
     */
    IEvent eventHandler;
    /**
     * A single instance, so the receiver registered here is the same object that gets unregistered
     * later.
     */
    private final BroadcastReceiver receiver = new SmsReceiver(this);

    public SmsSender(Context context, IEvent eventHandler) {
        this.context = context;
        this.eventHandler = eventHandler;
        // one pair of status receivers serves every send
        this.context.registerReceiver(new SentStatusReceiver(this), new IntentFilter(
                "SMS_SENT"));
        this.context.registerReceiver(new DeliveryStatusReceiver(this), new IntentFilter(
                "SMS_DELIVERED"));
    }

    public final void SetId(String id) {
    }

    public final void setSendCallback(String callback) {
        this.sendCallback = callback;
    }

    public final void sendSms(String to, String body) {
        // Both intents carry only their action, so a status report cannot tell one send from
        // another.
        PendingIntent sentPI = PendingIntent.getBroadcast(this.context, 0,
                new Intent("SMS_SENT"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(
                this.context, 0, new Intent("SMS_DELIVERED"), 0);
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(to, null, body, sentPI, deliveredPI);
    }

    public final void setReceiveCallback(String callback) {
        this.receiveCallback = callback;
        // callback must not be null, since compareTo is called on it. The text "null" or an empty
        // string stops receiving; any other value starts it.
        if (callback.compareTo("null") != 0 && callback.compareTo("") != 0) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            this.context.registerReceiver(this.receiver, filter);
        } else {
            try {
                this.context.unregisterReceiver(this.receiver);
            } catch (IllegalArgumentException e) {
                // no callback was registered
            }
        }

    }
}

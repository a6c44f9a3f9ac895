/*
 * Joins the parts of an incoming SMS and hands the sender number and full text to the owner's
 * receive callback.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

final class SmsReceiver extends BroadcastReceiver {
    private SmsSender owner;

    SmsReceiver(SmsSender owner) {
        this.owner = owner;
    }

    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Each "pdus" entry is one raw message part as a byte array.
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] msgs = new SmsMessage[pdus.length];
            String body = "", number = null;

            for (int i = 0; i < msgs.length; ++i) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                // The address comes from the last part read. With no parts it stays null and
                // reaches the event as "null".
                number = msgs[i].getOriginatingAddress();
                body = body + msgs[i].getMessageBody().toString();
            }
            // the parts make one message
            if (owner.receiveCallback != null) {
                // Both values are escaped before going between backslash-escaped quotes, giving
                // cb(\"sender\",\"body\").
                body = ExtensionHelper.escapeForCallback(body);
                String sender = ExtensionHelper.escapeForCallback(String.valueOf(number));
                owner.eventHandler.OnEvent(owner.receiveCallback + "(\\\"" + sender + "\\\",\\\""
                        + body + "\\\")");
            }
        }

    }
}

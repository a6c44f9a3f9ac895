/*
 * Turns each reply message from the remote service into a script call string and hands it to the
 * owner's event target. The Bundle's "cmd" names the function, and the keys p1 to p7 become its
 * arguments.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ServiceReplyHandler extends Handler {
    private ServiceHelper owner;

    ServiceReplyHandler(ServiceHelper serviceHelper) {
        owner = serviceHelper;
    }

    @SuppressWarnings("boxing")
    @Override
    public final void handleMessage(Message msg) {
        Log.d("Nxt", "handleMessage In");

        Bundle data = msg.getData();

        // Handle the callback
        String cmd = data.getString("cmd");
        Log.d("Nxt", "Service: Got callback: " + cmd);
        // We need to build the parameters to the string
        String params = "";

        // Keys p1 to p7 are read in order and reading stops at the first missing key, so p1, p2,
        // p4 yields only two arguments.
        for (int i = 1; i < 8; i++) {

            Object p = data.get("p" + i);

            if (p == null) {
                break;
            }

            if (i > 1)
                params += ',';

            // Strings are escaped and wrapped in backslash-escaped quotes, Floats are appended
            // through toString, and any other type (an Integer included) becomes null. For
            // example, p1="a b" and p2=1.5f give cmd(\"a b\",1.5).
            if (p.getClass() == String.class) {
                params += "\\\"" + escapeParam((String) p) + "\\\"";
            } else if (p.getClass() == Float.class) {
                params += p;
            } else {
                params += "null";
            }
        }

        // Now call the callback
        Log.d("Nxt", "Callback params: " + params);
        owner.event.OnEvent(cmd + "(" + params + ")");
        Log.d("Nxt", "handleMessage Out");
    }

    private static String escapeParam(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\\\u");
                for (int k = hex.length(); k < 4; k++)
                    sb.append('0');
                sb.append(hex);
            }
        }
        return sb.toString();
    }
}

/*
 * ServiceConnection for a ServiceHelper. On connect it stores a Messenger on the owner and marks
 * it bound. It then sends a what=1 "register" message carrying the app name, with the owner's
 * reply messenger attached so answers come back. After that it fires the owner's callback with no
 * arguments. On disconnect it clears the messenger and the bound flag.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

final class ServiceClientConnection implements ServiceConnection {
    private ServiceHelper owner;

    ServiceClientConnection(ServiceHelper serviceHelper) {
        owner = serviceHelper;
    }

    @Override
    public final void onServiceConnected(@SuppressWarnings("unused") ComponentName className,
            IBinder service) {
        Log.d("Nxt", "Service connected");
        owner.serviceMessenger = new Messenger(service);
        owner.bound = true;
        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = owner.replyMessenger;
            Bundle data = new Bundle();
            data.putString("cmd", "register");
            data.putString("name", IOIOScript.appName);
            msg.setData(data);
            owner.serviceMessenger.send(msg);
            // The callback fires only after send returns; a RemoteException from send skips
            // straight to the empty catch, so neither the failure nor the callback is reported.
            if (owner.callbackName != null)
                owner.event.OnEvent(owner.callbackName + "()");
        } catch (RemoteException e) {
        }
    }

    @SuppressWarnings("boxing")
    @Override
    public final void onServiceDisconnected(@SuppressWarnings("unused") ComponentName className) {
        Log.d("Nxt", "Service disconneted");
        owner.serviceMessenger = null;
        owner.bound = false;
    }
}

/*
 * ServiceConnection for WatchExtensionClient that writes the static messenger and connected flag
 * shared by every client instance. It then sends a what=1 message naming the script's main asset,
 * with the instance's reply messenger attached. On disconnect it clears both statics.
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

final class SmartWatchConnection implements ServiceConnection {
    private WatchExtensionClient watch;

    SmartWatchConnection(WatchExtensionClient watch) {
        this.watch = watch;
    }

    @Override
    public final void onServiceConnected(@SuppressWarnings("unused") ComponentName className,
            IBinder service) {
        Log.d(WatchExtensionClient.TAG, "SmartWatch service connected");
        WatchExtensionClient.messenger = new Messenger(service);
        WatchExtensionClient.connected = true;
        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = watch.replyMessenger;
            Bundle data = new Bundle();
            // watch.context must be an IOIOScript for this cast. A RemoteException from send is
            // ignored, which leaves connected true.
            data.putString("name", ((IOIOScript) watch.context).mainAsset);
            msg.setData(data);
            WatchExtensionClient.messenger.send(msg);
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void onServiceDisconnected(@SuppressWarnings("unused") ComponentName className) {
        Log.d(WatchExtensionClient.TAG, "SmartWatch service disconneted");
        WatchExtensionClient.messenger = null;
        WatchExtensionClient.connected = false;
    }
}

/*
 * Script-facing client for a remote service addressed by package name. The constructor builds a
 * reply Messenger backed by ServiceReplyHandler, then binds; ServiceClientConnection later sets
 * serviceMessenger and bound. sendImage and sendParams each pack a Bundle with a "cmd" string and
 * send it with what=0. Both do nothing while serviceMessenger is null, so calls made before the
 * connection completes are dropped silently.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ImageView;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.ByteArrayOutputStream;

public final class ServiceHelper implements IBase {

    Context context;
    String callbackName;
    IEvent event;
    Messenger replyMessenger;
    Messenger serviceMessenger;
    boolean bound = false;

    public ServiceHelper(Context context, IEvent event, String service, String callback) {
        Log.d("Nxt", "Creating Service client object");

        // Initialize
        replyMessenger = new Messenger(new ServiceReplyHandler(this));
        this.context = context;
        this.event = event;
        this.callbackName = callback;

        Log.d("Nxt", "Connecting to service: " + service);
        if (bound)
            context.unbindService(connection);

        // Bind to Service
        Log.d("Nxt", "Binding to service...");
        bound = false;
        // The action is the package name plus ".start", and setPackage limits the intent to that
        // package; a service "a.b" gives action "a.b.start".
        final Intent intent = new Intent(service + ".start").setPackage(service);

        // BIND_AUTO_CREATE lets the bind create the service. When bindService returns false, the
        // callback gets the error text wrapped in backslash-escaped quotes, such as cb(\"Failed to
        // bind with Service a.b\"), but only if a callback name was given.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE) == false) {
            String e = "Failed to bind with Service " + service;
            Log.d("Nxt", e);
            if (this.callbackName != null)
                this.event.OnEvent(this.callbackName + "(\\\"" + e + "\\\")");
        }

    }

    /*
     * SetId is not implemented but needed to be declared due to inheritance
     */
    @Override
    public final void SetId(String id) {
    }

    public final void sendImage(String cmd, ImageView image) {
        if (serviceMessenger != null) {
            if (image == null)
                return;
            // The drawable is cast to BitmapDrawable, so an ImageView holding any other drawable
            // type throws here.
            final Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();

            Log.d("Nxt", "  BmpWidth=" + bitmap.getWidth() + " BmpHeight=" + bitmap.getHeight());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG encoding is lossless, and the full encoded bytes travel in the Bundle under the
            // lowercase key "img".
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            // Place Img into Bundle
            final Message msg = Message.obtain(null, 0, 0, 0);
            msg.replyTo = replyMessenger;

            final Bundle data = new Bundle();
            data.putString("cmd", cmd);
            data.putByteArray("img", byteArray);
            msg.setData(data);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

    }

    public final void sendParams(String[] args) {
        Log.d("Nxt", "SendParams In");
        if (serviceMessenger != null) {

            final Message msg = Message.obtain(null, 0, 0, 0);
            msg.replyTo = replyMessenger;

            // Place params into Bundle
            final Bundle data = new Bundle();
            // args[1] holds the command
            data.putString("cmd", args[1]);
            // start at 2, because that is where first parameter is located
            Log.d("Nxt", "Params length = " + args.length);
            // args[1] is the command and type/value pairs follow from index 2; args[0] is not
            // read. Each pair becomes key p(m/2), so index 2 gives p1 and index 4 gives p2.
            // Because args[m+1] is read, every type needs a value after it.
            for (int m = 2; m < args.length; m += 2) {
                Log.d("Nxt", "Params " + m + " = " + args[m]);

                // Again remember that argType1 is m and argValue1 is m+1
                if (args[m].equals("string")) {
                    // store them using p1, p2 etc. depending on the parameter
                    // number
                    data.putString("p" + (m / 2), args[m + 1]);
                } else if (args[m].equals("number")) {
                    // A type other than "string" or "number" is skipped, which leaves a gap in the
                    // pN numbering.
                    data.putFloat("p" + (m / 2), ScriptFileUtils.parseFloatOrMinusOne(args[m + 1]));
                }
            }

            msg.setData(data);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Log.d("Nxt", "SendParams Out");
        }
    }

    /**
     * Field initializers run before the constructor body, so the constructor's bindService call
     * already sees a non-null connection.
     */
    private ServiceConnection connection = new ServiceClientConnection(this);
}

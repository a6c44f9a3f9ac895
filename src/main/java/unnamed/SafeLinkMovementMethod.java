/*
 * Link movement method that catches any exception thrown while handling a touch, logs it and
 * returns true, so the touch counts as handled instead of the exception propagating.
 */
package unnamed;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public final class SafeLinkMovementMethod extends LinkMovementMethod {
    @Override
    public final boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        try {
            return super.onTouchEvent(textView, spannable, motionEvent);
        } catch (Exception e) {
            Log.e("Nxt", "Could not load link", e);
            return true;
        }
    }
}

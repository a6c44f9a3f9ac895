/*
 * Runnable that animates a four-step icon cycle on the watch and sends each frame through the
 * shared SmartWatchService instance. Each run picks a drawable by frameIndex in the order 1, 2, 3,
 * 2 and advances the index, wrapping it back to 1. It then composes the frame into a fresh bitmap
 * at the zone offset and sends it. Finally it reposts itself on the service's reply handler after
 * timeoutMs. The stopped flag gates both the drawing and the reposting.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanrino.androidscriptfree.R;

final class PendingAction implements Runnable {

    private int frameIndex;
    /**
     * Captured once when the object is built, so SmartWatchService.instance must already be set by
     * then; run reads context, decodeOptions and replyHandler from it.
     */
    private SmartWatchService display = SmartWatchService.instance;

    @SuppressWarnings("boxing")
    @Override
    public final void run() {
        // Pick image
        Bitmap image;
        int resId = 0;
        // frameIndex starts at 0, so the first run takes the default branch, logs an error and
        // shows frame 1. The index then becomes 1, so frame 1 is shown twice before the 1, 2, 3, 2
        // cycle settles.
        switch (frameIndex) {
        case 1:
            resId = R.drawable.generic_anim_1_icn;
            break;
        case 2:
            resId = R.drawable.generic_anim_2_icn;
            break;
        case 3:
            resId = R.drawable.generic_anim_3_icn;
            break;
        case 4:
            resId = R.drawable.generic_anim_2_icn;
            break;
        default:
            Log.e(SmartWatchService.TAG, "mIndex out of bounds: " + frameIndex);
            resId = R.drawable.generic_anim_1_icn;
            break;
        }
        // The index advances before the stopped check, so it moves on every run. After 4 it wraps
        // to 1 and never returns to 0.
        frameIndex++;
        if (frameIndex > 4)
            frameIndex = 1;

        // Send Image to client
        if (stopped == false) {
            image = BitmapFactory.decodeResource(display.context.getResources(), resId, display.decodeOptions);

            // Fade alpha and level are set only for the SmartWatch 2 variant, and they are set
            // again on every frame.
            if (SmartWatchService.isSmartWatch2) {
                SmartWatchService.setFadeAlpha(95);
                SmartWatchService.setFadeLevel(70);
            }
            final Bitmap bmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
                    SmartWatchService.bitmapConfig);
            bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);

            final Canvas canvas = new Canvas(bmp);

            final Paint paint = new Paint();
            final Rect targetRect = new Rect(SmartWatchService.zoneWidth, SmartWatchService.zoneHeight,
                    SmartWatchService.zoneWidth + image.getWidth(), SmartWatchService.zoneHeight + image.getHeight());
            final Rect sourceRect = new Rect(0, 0, image.getWidth(), image.getHeight());

            // The overlay is drawn first, so the animation frame drawn next at the origin paints
            // over it.
            if (overlay != null) canvas.drawBitmap(overlay, targetRect, sourceRect, paint);
            canvas.drawBitmap(image, 0, 0, paint);

            image = bmp;
            // The composed copy is sent, not the decoded resource, positioned at the same zone
            // offset used for the target rectangle.
            display.sendImage(image, SmartWatchService.zoneWidth, SmartWatchService.zoneHeight);

        }
        // Repost the next frame
        if (display.replyHandler != null && !stopped)
            display.replyHandler.postDelayed(this, SmartWatchService.timeoutMs);
    }

    private boolean stopped;
    private Bitmap overlay;
}

/*
 * Base for a control drawn on an accessory through a host app. Subclasses override the empty
 * lifecycle and input hooks, and call the protected helpers to send display, vibration,
 * screen-state and stop requests. Each helper wraps its request in a broadcast intent that goes
 * only to the host package. renderState holds a level of 0, 1 or 2. pauseControl and stopControl
 * walk it down to 0, calling the destroy, pause and stop hooks in a fixed order.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;

public abstract class ControlBase
{
  /**
   * Source and target density are equal, so a bitmap decoded with these options is not rescaled
   * for the screen density.
   */
  protected final BitmapFactory.Options decodeOptions;
  private String hostPackageName;
  private Context context;
  /**
   * Read and lowered by pauseControl and stopControl, which act on 2 and 1 and leave it at 0; this
   * class never raises it.
   */
  public int renderState = 0;
  
  public ControlBase(Context context, String hostPackageName)
  {
    // Every helper later sends through this context, so a null one is rejected up front.
    if (context == null)
      throw new IllegalArgumentException("context == null");
    this.context = context;
    this.hostPackageName = hostPackageName;
    decodeOptions = new BitmapFactory.Options();
    decodeOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
    decodeOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
  }
  
  public void handleButton(int button) {}
  
  public void handleKey(int action, int keyCode) {}
  
  /**
   * Each outgoing request passes here. The intent is tagged with this app's package name,
   * delivered only to the host package, and received only by holders of the host-app permission.
   */
  protected final void sendToHostApp(Intent intent)
  {
    intent.putExtra("aea_package_name", context.getPackageName());
    intent.setPackage(hostPackageName);
    context.sendBroadcast(intent, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
  }
  
  protected final void showBitmap(Bitmap bitmap)
  {
        ErrorLogger.logDebug("showBitmap");
    // PNG is lossless, so quality 100 changes nothing; 256 is just the starting buffer size, which
    // grows as the image is written.
    ByteArrayOutputStream stream = new ByteArrayOutputStream(256);
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    Intent intent = new Intent("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
    intent.putExtra("data", stream.toByteArray());
    sendToHostApp(intent);
  }
  
  public void handleTouch(TouchEvent event) {}
  
  public void handleMenuSelect(int itemId) {}
  
  protected final void startVibrator(int onDuration, int offDuration, int repeats)
  {
    ErrorLogger.logVerbose("startVibrator: onDuration: " + onDuration + ", offDuration: " + offDuration + ", repeats: " + repeats);
    Intent intent = new Intent("com.sonyericsson.extras.aef.control.VIBRATE");
    intent.putExtra("on_duration", onDuration);
    intent.putExtra("off_duration", offDuration);
    intent.putExtra("repeats", repeats);
    sendToHostApp(intent);
  }
  
  /**
   * Same request as showBitmap, plus x_offset and y_offset extras that give the position at which
   * the image is placed.
   */
  protected final void showBitmapAt(Bitmap bitmap, int x, int y)
  {
        ErrorLogger.logVerbose("showBitmap x: " + x + " y: " + y);
    ByteArrayOutputStream stream = new ByteArrayOutputStream(256);
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    Intent intent = new Intent("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
    intent.putExtra("x_offset", x);
    intent.putExtra("y_offset", y);
    intent.putExtra("data", stream.toByteArray());
    sendToHostApp(intent);
  }
  
  public void stop() {}
  
  public void resume() {}
  
  public void pause() {}
  
  /**
   * The state value is passed to the host unchanged; no range is checked here.
   */
  protected final void setScreenState(int state)
  {
    ErrorLogger.logDebug("setScreenState: " + state);
    Intent intent = new Intent("com.sonyericsson.extras.aef.control.SET_SCREEN_STATE");
    intent.putExtra("screen_state", state);
    sendToHostApp(intent);
  }
  
  public void start() {}
  
  public void destroy() {}
  
  /**
   * From state 2 this runs destroy first. pause always runs and the state always ends at 0,
   * even when already paused.
   */
  public final void pauseControl()
  {
    if (renderState == 2)
    {
      renderState = 1;
      destroy();
    }
    renderState = 0;
    pause();
  }
  
  /**
   * From state 2 the calls are destroy, pause, stop; from 1 they are pause, stop; from 0
   * only stop runs.
   */
  public final void stopControl()
  {
    if (renderState == 2)
    {
      renderState = 1;
      destroy();
    }
    // Coming from 2, destroy has just set the level to 1, so this branch also runs, and
    // pauseControl then drops the level to 0.
    if (renderState == 1)
      pauseControl();
    stop();
  }
  
  /**
   * Only sends a stop request to the host; nothing is drawn or redrawn here.
   */
  protected final void refreshDisplay()
  {
    ErrorLogger.logDebug("Sending stop request");
    sendToHostApp(new Intent("com.sonyericsson.extras.aef.control.STOP_REQUEST"));
  }
}

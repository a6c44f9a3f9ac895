package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Base for accessory display controls. Every request goes out as a broadcast to the host package,
 * guarded by a permission.
 */
public abstract class ControlBase
{
  protected final BitmapFactory.Options decodeOptions;
  private String hostPackageName;
  private Context context;
  public int renderState = 0;
  
  public ControlBase(Context paramContext, String paramString)
  {
    if (paramContext == null)
      throw new IllegalArgumentException("context == null");
    context = paramContext;
    hostPackageName = paramString;
    decodeOptions = new BitmapFactory.Options();
    // Equal densities make BitmapFactory decode without scaling.
    decodeOptions.inDensity = 160;
    decodeOptions.inTargetDensity = 160;
  }
  
  public void handleButton(int paramInt) {}
  
  public void handleKey(int paramInt1, int paramInt2) {}
  
  protected final void sendToHostApp(Intent paramIntent)
  {
    // Stamps our package name and limits delivery to the host package. Only receivers holding
    // HOSTAPP_PERMISSION get the broadcast.
    paramIntent.putExtra("aea_package_name", context.getPackageName());
    paramIntent.setPackage(hostPackageName);
    context.sendBroadcast(paramIntent, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
  }
  
  protected final void showBitmap(Bitmap paramBitmap)
  {
        ErrorLogger.logDebug("showBitmap");
    // 256 is only the starting capacity, and the buffer grows as needed. PNG is lossless, so the
    // quality value 100 has no effect.
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(256);
    paramBitmap.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
    Intent localIntent = new Intent("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
    localIntent.putExtra("data", localByteArrayOutputStream.toByteArray());
    sendToHostApp(localIntent);
  }
  
  public void handleTouch(TouchEvent paramTouchEvent) {}
  
  public void handleMenuSelect(int paramInt) {}
  
  protected final void startVibrator(int paramInt1, int paramInt2, int paramInt3)
  {
    // Durations and repeat count are passed to the host unchanged.
    ErrorLogger.logVerbose("startVibrator: onDuration: " + paramInt1 + ", offDuration: " + paramInt2 + ", repeats: " + paramInt3);
    Intent localIntent = new Intent("com.sonyericsson.extras.aef.control.VIBRATE");
    localIntent.putExtra("on_duration", paramInt1);
    localIntent.putExtra("off_duration", paramInt2);
    localIntent.putExtra("repeats", paramInt3);
    sendToHostApp(localIntent);
  }
  
  protected final void showBitmapAt(Bitmap paramBitmap, int paramInt1, int paramInt2)
  {
        ErrorLogger.logVerbose("showBitmap x: " + paramInt1 + " y: " + paramInt2);
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(256);
    paramBitmap.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
    Intent localIntent = new Intent("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
    // Offsets place the image at x, y on the display instead of drawing it full-screen.
    localIntent.putExtra("x_offset", paramInt1);
    localIntent.putExtra("y_offset", paramInt2);
    localIntent.putExtra("data", localByteArrayOutputStream.toByteArray());
    sendToHostApp(localIntent);
  }
  
  public void stop() {}
  
  public void resume() {}
  
  public void pause() {}
  
  protected final void setScreenState(int paramInt)
  {
    ErrorLogger.logDebug("setScreenState: " + paramInt);
    Intent localIntent = new Intent("com.sonyericsson.extras.aef.control.SET_SCREEN_STATE");
    localIntent.putExtra("screen_state", paramInt);
    sendToHostApp(localIntent);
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
    if (renderState == 1)
      pauseControl();
    stop();
  }
  
  protected final void refreshDisplay()
  {
    ErrorLogger.logDebug("Sending stop request");
    sendToHostApp(new Intent("com.sonyericsson.extras.aef.control.STOP_REQUEST"));
  }
}

/*
 * Handles callbacks from the serial I/O manager for a UsbSerial. It logs errors, and turns each
 * received byte block into a script call on the owner's event sink.
 */
package unnamed;

import android.util.Log;

final class UsbSerialListener
  implements DataListener
{
  private UsbSerial owner;
  
  UsbSerialListener(UsbSerial owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onError(Exception e)
  {
    Log.e(owner.logTag, "Runner stopped.", e);
  }
  
  @Override
  public final void onData(byte[] data)
  {
    try
    {
      String text = new String(data, "US-ASCII");
      Log.d(UsbSerial.logTag, "USB Data received:" + text);
      if (owner.callbackName != null)
      {
        // Pass the received text to the script callback as an escaped string argument
        String escaped = ExtensionHelper.escapeForCallback(text);
        // Example: callbackName onSerial and text that escaping leaves as hi give the string
        // onSerial(\"hi\") with the backslashes kept.
        owner.eventSink.OnEvent(owner.callbackName + "(\\\"" + escaped + "\\\")");
      }
    }
    catch (Exception e)
    {
      // Any failure from decoding or the callback is only logged, not passed back to the caller.
      Log.e(UsbSerial.logTag, "USB read failed", e);
    }
  }
}

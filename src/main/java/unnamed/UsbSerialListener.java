package unnamed;

import android.util.Log;

/**
 * Forwards bytes from the serial I/O manager to the owner's script callback.
 */
final class UsbSerialListener
  implements DataListener
{
  private UsbSerial owner;
  
  UsbSerialListener(UsbSerial paramUsbSerial)
  {
    owner = paramUsbSerial;
  }
  
  @Override
  public final void onError(Exception paramException)
  {
    Log.e(owner.logTag, "Runner stopped.", paramException);
  }
  
  @Override
  public final void onData(byte[] paramArrayOfByte)
  {
    try
    {
      // Bytes outside ASCII decode to the replacement character.
      String str1 = new String(paramArrayOfByte, "US-ASCII");
      Log.d(UsbSerial.logTag, "USB Data received:" + str1);
      if (owner.callbackName != null)
      {
        // Pass the received text to the script callback as an escaped string argument
        String str2 = ExtensionHelper.escapeForCallback(str1);
        // Produces a call wrapped in escaped quotes; for example, callback onRx and text hi give
        // onRx(\"hi\").
        owner.eventSink.OnEvent(owner.callbackName + "(\\\"" + str2 + "\\\")");
      }
    }
    catch (Exception localException)
    {
      // The failing chunk is only logged and then dropped.
      Log.e(UsbSerial.logTag, "USB read failed", localException);
    }
  }
}

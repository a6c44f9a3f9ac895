/*
 * Opens a USB serial link for a script and moves its traffic through a background I/O manager. The
 * constructor gets a driver from SerialDriverProber, opens it, applies line settings and starts a
 * SerialIoManager on a single-thread executor. Received bytes reach UsbSerialListener, which calls
 * the script's event sink under callbackName. sendData queues writes on the same manager, and
 * stopIoManager stops it and closes the driver, so sendData only works between construction and
 * stopIoManager.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UsbSerial implements IBase
{
  /**
   * One worker thread, so only one submitted I/O manager runs at a time.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final DataListener dataListener = new UsbSerialListener(this);
  private Context context;
  public IEvent eventSink;
  static String logTag = "Nxt";
  private SerialIoManager ioManager;
  String callbackName;
  private SerialDriver serialDriver;
  
  public UsbSerial(Context context, IEvent eventSink, int baudRate, int dataBits, int stopBits, int parity)
    throws IOException
  {
    this.context = context;
    this.eventSink = eventSink;
    Log.d(logTag, "USB Looking for devices...");
    UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
    // Logs each attached device in turn, stopping after the first one of the communications class.
    Iterator devices = usbManager.getDeviceList().values().iterator();
    while (devices.hasNext())
    {
      UsbDevice device = (UsbDevice)devices.next();
      Log.d(logTag, "USB Device found: " + device);
      if (device.getDeviceClass() == UsbConstants.USB_CLASS_COMM)
        break;
    }
    Log.d(logTag, "USB Searching for serial driver...");
    serialDriver = SerialDriverProber.findDriver(usbManager);
    if (serialDriver != null)
      Log.d(logTag, "USB Got Driver");
    else
    {
      Log.d(logTag, "USB Failed to get serial Driver");
      // Without a driver the constructor throws, so no instance exists before stopIoManager with a
      // null driver.
      throw new IOException("USB serial driver not found");
    }
        serialDriver.open();
    // Zero means "use the default" for each serial parameter
    if (baudRate == 0)
      baudRate = 115200;
    if (dataBits == 0)
      dataBits = 8;
    if (stopBits == 0)
      stopBits = 1;
    if (parity == 0)
      parity = 0;
    // Example: all zeros give 115200 baud, 8 data bits, 1 stop bit and parity 0.
    serialDriver.setParameters(baudRate, dataBits, stopBits, parity);
    startIoManager();
  }
  
  @Override
  public final void SetId(String id)
  {
  }

  public final void startIoManager()
  {
    // After stopIoManager the driver is null, so calling this again starts nothing.
    if (serialDriver != null)
    {
      Log.d(logTag, "Starting io manager ..");
            ioManager = new SerialIoManager(serialDriver, dataListener);
            executor.submit(ioManager);
    }
  }
  
  public final void setCallbackName(String callbackName)
  {
    this.callbackName = callbackName;
  }
  
  public final void stopIoManager()
  {
    if (ioManager != null)
    {
      Log.d(logTag, "Stopping io manager ..");
            ioManager.stop();
      ioManager = null;
    }
    serialDriver.close();
    serialDriver = null;
  }
  
  public final void sendData(String text)
  {
        // Text is encoded with the platform default charset; ioManager is null after
        // stopIoManager, so this call then throws.
        ioManager.writeAsync(text.getBytes());
  }
}

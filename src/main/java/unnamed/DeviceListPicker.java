/*
 * Opens the device list screen as soon as it is constructed, passing cmd as an extra and using
 * request code 1. setSelectedDevice later stores the chosen device text in the script's
 * onDeviceResultHandler field.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lanrino.ioioscript.DeviceListActivity;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;

public final class DeviceListPicker implements IBase 
{
	private IOIOScript script;
	public DeviceListPicker(IOIOScript script, Context context,String cmd) 
	{
		this.script = script;
		Intent intent = new Intent(context, DeviceListActivity.class);
		intent.putExtra(DeviceListActivity.EXTRA_COMMAND, cmd);
		script.startActivityForResult(intent, 1);
	}
	public void SetId(String id) 
	{
	}
	
	public final void setSelectedDevice(String deviceInfo) {
		script.onDeviceResultHandler = deviceInfo;
	}

}

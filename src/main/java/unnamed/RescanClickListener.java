/*
 * When the scan button is pressed, restarts Bluetooth device discovery for the device list screen,
 * then hides that button.
 */
package unnamed;

import android.view.View;

import com.lanrino.ioioscript.DeviceListActivity;

public final class RescanClickListener implements View.OnClickListener
{
	private DeviceListActivity activity;

	public RescanClickListener(DeviceListActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View v)
	{
		DeviceListActivity.startDiscovery(this.activity);
		
		// Hide the scan button ...
		v.setVisibility(View.GONE);
	}
}

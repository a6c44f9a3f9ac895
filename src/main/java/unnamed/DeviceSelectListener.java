package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.DeviceListActivity;

/**
 * The on-click listener for all devices in the ListViews
 */
public final class DeviceSelectListener implements AdapterView.OnItemClickListener
{
	private DeviceListActivity activity;

	public DeviceSelectListener(DeviceListActivity activity)
	{
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> adapter, View view, int index, long rowid)
	{
		// Get the device MAC address, which is the last 17 chars in the View
		String info = ((TextView) view).getText().toString();
		// The "none paired" placeholder row is ignored.
		if (!info.equals(this.activity.getResources().getText(R.string.none_paired).toString()))
		{
			// Cancel discovery
			DeviceListActivity.getBluetoothAdapter(this.activity).cancelDiscovery();

			// Just grab the MAC address ...
			String address = info.substring(info.length() - 17);
			String name = DeviceListActivity.getBluetoothAdapter(this.activity).getRemoteDevice(address).getName();

			// Create the result Intent and include the MAC address
			Intent intent = new Intent();

			intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);
			intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, name);

			// Set result and finish this Activity 
			this.activity.setResult(Activity.RESULT_OK, intent);
			this.activity.finish();
		}
	}
}

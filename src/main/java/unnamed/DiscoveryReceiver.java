package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.DeviceListActivity;

/**
 * The BroadcastReceiver that listens for discovered devices and changes the
 * title when discovery is finished
 */
public final class DiscoveryReceiver extends BroadcastReceiver
{
	private DeviceListActivity activity;

	public DiscoveryReceiver(DeviceListActivity activity)
	{
		super();
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// When discovery finds a device
		if (BluetoothDevice.ACTION_FOUND.equals(action))
		{
			// Get the BluetoothDevice object from the Intent
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Skip paired devices and those not matching the address filter
			Log.d("DeviceListActivity", "Found - " + device.getName());
			// Only unbonded devices are added to the new-devices list.
			if (device.getBondState() != BluetoothDevice.BOND_BONDED)
			{
				// An empty filter accepts every device. Otherwise the address must start with the
				// filter, a case-sensitive prefix such as "00:1A".
				if (DeviceListActivity.getAddressFilter(this.activity).length() == 0 
					|| device.getAddress().startsWith(DeviceListActivity.getAddressFilter(this.activity)))
				{
					// The row is name, newline, address, so the address is always the last 17
					// characters.
					DeviceListActivity.getNewDevicesAdapter(this.activity).add(
						device.getName() + "\n" + device.getAddress());
				}
			}
		}

		// When discovery is finished, change the Activity title
		else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
		{
			Log.d("DeviceListActivity", "Finished");
			this.activity.setProgressBarIndeterminateVisibility(false);
			this.activity.setTitle(R.string.select_device);
			// Adds a placeholder row when nothing was found, so the list is never left empty.
			if (DeviceListActivity.getNewDevicesAdapter(this.activity).getCount() == 0)
			{
				String noDevices = this.activity.getResources().getText(R.string.none_found).toString();
				DeviceListActivity.getNewDevicesAdapter(this.activity).add(noDevices);
			}
		}
	}
}

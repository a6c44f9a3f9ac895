package com.lanrino.ioioscript;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanrino.androidscriptfree.R;

import unnamed.DeviceSelectListener;
import unnamed.DiscoveryReceiver;
import unnamed.RescanClickListener;

/**
 * Lists the paired Bluetooth devices, and the ones a scan finds, whose address starts with the
 * filter in EXTRA_COMMAND. A click returns the device's address and name.
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";

	private BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter<String> newDevicesAdapter;
	private String addressFilter;
	private final DiscoveryReceiver receiver = new DiscoveryReceiver(this);

	public static String getAddressFilter(DeviceListActivity a) { return a.addressFilter; }
	public static ArrayAdapter<String> getNewDevicesAdapter(DeviceListActivity a) { return a.newDevicesAdapter; }
	public static BluetoothAdapter getBluetoothAdapter(DeviceListActivity a) { return a.bluetoothAdapter; }

	public static void startDiscovery(DeviceListActivity a) {
		a.setProgressBarIndeterminateVisibility(true);
		a.setTitle("Scanning for devices...");
		if (a.bluetoothAdapter.isDiscovering()) a.bluetoothAdapter.cancelDiscovery();
		a.bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setResult(Activity.RESULT_CANCELED);
		setTitle(R.string.select_device);

		addressFilter = getIntent().getStringExtra(EXTRA_COMMAND);
		if (addressFilter == null) addressFilter = "";
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		ArrayAdapter<String> paired = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		newDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			if (device.getAddress().startsWith(addressFilter))
				paired.add(device.getName() + "\n" + device.getAddress());
		}
		if (paired.getCount() == 0) paired.add(getResources().getText(R.string.none_paired).toString());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(list(paired), new LinearLayout.LayoutParams(-1, 0, 1));
		layout.addView(list(newDevicesAdapter), new LinearLayout.LayoutParams(-1, 0, 1));
		Button scan = new Button(this);
		scan.setText("Scan for devices");
		scan.setOnClickListener(new RescanClickListener(this));
		layout.addView(scan);
		setContentView(layout);

		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}

	private ListView list(ArrayAdapter<String> adapter) {
		ListView view = new ListView(this);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new DeviceSelectListener(this));
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bluetoothAdapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}
}

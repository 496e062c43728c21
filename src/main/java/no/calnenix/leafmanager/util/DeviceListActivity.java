/*
 * Lists the phone's paired Bluetooth devices as name-newline-address rows, plus a final clear row,
 * and lets DeviceClickListener turn the tapped row into the activity's result. The result defaults
 * to RESULT_CANCELED, so leaving without a tap returns no device.
 */
package no.calnenix.leafmanager.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Set;

import no.calnenix.leafmanager.R;

public class DeviceListActivity extends Activity {

	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DEVICE_NAME = "device_name";
	private AdapterView.OnItemClickListener itemClickListener = new DeviceClickListener(this);
	private BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter<String> devicesAdapter;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		setResult(Activity.RESULT_CANCELED);

		devicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView devicesListView = (ListView) findViewById(R.id.paired_devices);
		devicesListView.setAdapter(devicesAdapter);
		devicesListView.setOnItemClickListener(itemClickListener);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		if(pairedDevices.size() > 0) {
			// The heading is shown only when at least one device is paired.
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for(BluetoothDevice device : pairedDevices) {
				// DeviceClickListener parses this exact layout, taking the last 17 characters as
				// the address.
				devicesAdapter.add(new StringBuilder()
						.append(device.getName())
						.append("\n")
						.append(device.getAddress()).toString());
			}
		} else {
			// With nothing paired, a placeholder row keeps the list non-empty; tapping it returns
			// null extras.
			String none = getResources().getText(R.string.none_paired).toString();
			devicesAdapter.add(none);
		}
		// Appended in both branches, so it is always the last row.
		devicesAdapter.add(getResources().getText(R.string.clear_device).toString());
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}

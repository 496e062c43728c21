/*
 * Handles a tap on a row of DeviceListActivity: it splits the row text into name and address,
 * returns both as extras with RESULT_OK and finishes the activity.
 */
package no.calnenix.leafmanager.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import no.calnenix.leafmanager.R;

 class DeviceClickListener implements AdapterView.OnItemClickListener {
	final DeviceListActivity activity;

	DeviceClickListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		String device = ((TextView)view).getText().toString();
		String name = null;

		if(!device.equals(activity.getResources().getText(R.string.none_paired).toString()) && !device.equals(activity.getResources().getText(R.string.clear_device).toString())) {
			// 17 is the length of a MAC address (XX:XX:XX:XX:XX:XX)
			String address = device.substring(device.length() - 17);
			// Rows are name, newline, address, so cutting 18 characters also drops the newline:
			// "Car\n00:11:22:33:44:55" gives name "Car".
			name = device.substring(0, device.length() - 18);
			device = address;
		} else {
			// The placeholder row and the clear row both return a null address and name.
			device = null;
		}
		Intent i = new Intent();
		i.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, device);
		i.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, name);
		activity.setResult(Activity.RESULT_OK, i);
		activity.finish();
	}
}

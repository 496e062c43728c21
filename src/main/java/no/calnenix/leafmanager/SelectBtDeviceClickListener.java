/*
 * Starts Bluetooth device selection on click; the fragment decides whether to ask for Bluetooth
 * first.
 */
package no.calnenix.leafmanager;

import android.view.View;

class SelectBtDeviceClickListener implements View.OnClickListener {

	final ProSettingsFragment fragment;
	
	SelectBtDeviceClickListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.selectBluetoothDevice();
	}

}

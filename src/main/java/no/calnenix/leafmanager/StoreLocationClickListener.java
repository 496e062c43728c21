/*
 * Saves the store-location checkbox state into app, then refresh redraws the settings screen from
 * the stored values.
 */
package no.calnenix.leafmanager;

import android.view.View;

class StoreLocationClickListener implements View.OnClickListener {

	final ProSettingsFragment fragment;
	
	StoreLocationClickListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.app.setStoreLocation(fragment.storeLocationCheck.isChecked());
		fragment.refresh();
	}

}

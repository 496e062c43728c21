/*
 * Opens the alerts screen through the host app's main activity when the bound view is clicked.
 */
package no.calnenix.leafmanager;

import android.view.View;

class AlarmsClickListener implements View.OnClickListener {

	final ProSettingsFragment fragment;
	
	AlarmsClickListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.app.getMainActivity().openAlerts();
	}

}

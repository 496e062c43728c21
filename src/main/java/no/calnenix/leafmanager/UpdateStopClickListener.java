/*
 * Saves the update-on-stop checkbox state into app, then refresh shows or hides the stop delay
 * spinner to match.
 */
package no.calnenix.leafmanager;

import android.view.View;

class UpdateStopClickListener implements View.OnClickListener {

	final ProSettingsFragment fragment;
	
	UpdateStopClickListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.app.setUpdateOnStop(fragment.updateStopCheck.isChecked());
		fragment.refresh();
	}

}

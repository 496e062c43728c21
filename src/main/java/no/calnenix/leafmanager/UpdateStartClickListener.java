/*
 * Saves the update-on-start checkbox state into app, then refresh shows or hides the start delay
 * spinner to match.
 */
package no.calnenix.leafmanager;

import android.view.View;

class UpdateStartClickListener implements View.OnClickListener {

	final ProSettingsFragment fragment;
	
	UpdateStartClickListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.app.setUpdateOnStart(fragment.updateStartCheck.isChecked());
		fragment.refresh();
	}

}

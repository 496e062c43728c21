/*
 * Saves the update-on-failure checkbox state into app, then refresh redraws the settings screen
 * from the stored values.
 */
package no.calnenix.leafmanager;

import android.view.View;

class UpdateFailedClickListener implements View.OnClickListener {

	final ProSettingsFragment fragment;
	
	UpdateFailedClickListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.app.setUpdateOnFailed(fragment.updateFailedCheck.isChecked());
		fragment.refresh();

	}

}

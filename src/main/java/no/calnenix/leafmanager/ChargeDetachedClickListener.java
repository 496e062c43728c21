/*
 * Saves the charge-detached checkbox state into app, then refresh shows or hides the matching
 * delay spinner.
 */
package no.calnenix.leafmanager;

import android.view.View;

class ChargeDetachedClickListener implements View.OnClickListener {

	final ProSettingsFragment fragment;
	
	ChargeDetachedClickListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.app.setUpdateOnChargeDetached(fragment.chargeDetachedCheck.isChecked());
		fragment.refresh();

	}

}

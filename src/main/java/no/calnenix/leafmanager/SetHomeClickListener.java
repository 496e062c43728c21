/*
 * Passes clicks on the set-home button to the fragment, which may ask for confirmation first.
 */
package no.calnenix.leafmanager;

import android.view.View;

class SetHomeClickListener implements View.OnClickListener {

	final ProSettingsFragment fragment;
	
	SetHomeClickListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.onSetHomeClicked();
	}

}

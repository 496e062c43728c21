/*
 * Handles the yes button of the replace-home dialog by sending the home location request through
 * the fragment.
 */
package no.calnenix.leafmanager;

import android.content.DialogInterface;

class ReplaceHomeConfirmListener implements DialogInterface.OnClickListener {

	final ProSettingsFragment fragment;
	
	ReplaceHomeConfirmListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.requestHomeLocation();
	}

}

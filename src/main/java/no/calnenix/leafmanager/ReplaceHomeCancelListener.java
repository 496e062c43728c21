/*
 * Handles the no button of the replace-home dialog by doing nothing, so the stored home stays
 * unchanged.
 */
package no.calnenix.leafmanager;

import android.content.DialogInterface;

class ReplaceHomeCancelListener implements DialogInterface.OnClickListener {

	final ProSettingsFragment fragment;
	
	ReplaceHomeCancelListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}

/*
 * Saves the selected position of the start spinner as the update-on-start delay. refresh feeds the
 * stored value back to setSelection, so the delay is kept as a spinner index.
 */
package no.calnenix.leafmanager;

import android.view.View;
import android.widget.AdapterView;

class UpdateStartSelectListener implements AdapterView.OnItemSelectedListener {

	final ProSettingsFragment fragment;
	
	UpdateStartSelectListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		fragment.app.setUpdateOnStartDelay(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}

}

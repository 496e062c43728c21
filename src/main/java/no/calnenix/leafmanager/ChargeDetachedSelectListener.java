/*
 * Stores the chosen position of the charge-detached spinner as the update delay. refresh later
 * passes that stored value back to setSelection, so the delay is kept as a spinner index.
 */
package no.calnenix.leafmanager;

import android.view.View;
import android.widget.AdapterView;

class ChargeDetachedSelectListener implements AdapterView.OnItemSelectedListener {

	final ProSettingsFragment fragment;
	
	ChargeDetachedSelectListener(ProSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parentView,
			View selectedItemView, int position, long id) {
		fragment.app.setUpdateOnChargeDelay(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}

}

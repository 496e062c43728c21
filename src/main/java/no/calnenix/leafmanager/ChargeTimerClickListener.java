/*
 * Forwards charge timer presses to openTimerPicker, which sends its own analytics event before
 * opening the picker.
 */
package no.calnenix.leafmanager;

import android.view.View;

class ChargeTimerClickListener implements View.OnClickListener {
    final ChargeFragment fragment;

    ChargeTimerClickListener(ChargeFragment chargeFragment) {
        fragment = chargeFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openTimerPicker();
    }
}

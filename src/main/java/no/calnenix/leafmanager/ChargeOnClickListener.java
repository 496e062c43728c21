/*
 * Forwards presses of the charge-on button to its fragment: it first sends a "charge_on" analytics
 * event, then calls startCharging.
 */
package no.calnenix.leafmanager;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class ChargeOnClickListener implements View.OnClickListener {
    final ChargeFragment fragment;

    ChargeOnClickListener(ChargeFragment chargeFragment) {
        fragment = chargeFragment;
    }

    @Override
    public void onClick(View v) {
        App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "charge_on", null).build());
        fragment.startCharging();
    }
}

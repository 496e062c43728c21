/*
 * Forwards presses of the A/C off button to the climate fragment's stopClimate, after sending a
 * "climate_off" event on the shared analytics tracker.
 */
package no.calnenix.leafmanager;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class ClimateOffClickListener implements View.OnClickListener {
    final ClimateFragment fragment;

    ClimateOffClickListener(ClimateFragment climateFragment) {
        fragment = climateFragment;
    }

    @Override
    public void onClick(View v) {
        App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "climate_off", null).build());
        fragment.stopClimate();
    }
}

/*
 * Forwards presses of the A/C on button to the climate fragment's startClimate, after sending a
 * "climate_on" event on the shared analytics tracker.
 */
package no.calnenix.leafmanager;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class ClimateOnClickListener implements View.OnClickListener {
    final ClimateFragment fragment;

    ClimateOnClickListener(ClimateFragment climateFragment) {
        fragment = climateFragment;
    }

    @Override
    public void onClick(View v) {
        App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "climate_on", null).build());
        fragment.startClimate();
    }
}

/*
 * Forwards schedule presses to openTimerPicker, which logs an analytics event and opens the
 * picker; no request is sent here.
 */
package no.calnenix.leafmanager;

import android.view.View;

class ClimateScheduleClickListener implements View.OnClickListener {
    final ClimateFragment fragment;

    ClimateScheduleClickListener(ClimateFragment climateFragment) {
        fragment = climateFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openTimerPicker();
    }
}

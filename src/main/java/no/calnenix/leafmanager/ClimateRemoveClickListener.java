/*
 * Forwards remove-timer presses to removeAcTimer, which sends the analytics event and starts
 * RemoveAcTimerTask.
 */
package no.calnenix.leafmanager;

import android.view.View;

class ClimateRemoveClickListener implements View.OnClickListener {
    final ClimateFragment fragment;

    ClimateRemoveClickListener(ClimateFragment climateFragment) {
        fragment = climateFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.removeAcTimer();
    }
}

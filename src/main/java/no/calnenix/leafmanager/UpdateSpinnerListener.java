/*
 * Stores the update spinner's position as App's mode and saves it. Positions above 1 also tell the
 * main activity that setup is done. Clearing the selection resets the mode to 0.
 */
package no.calnenix.leafmanager;

import android.view.View;
import android.widget.AdapterView;

class UpdateSpinnerListener implements AdapterView.OnItemSelectedListener {
    final SettingsFragment settings;

    UpdateSpinnerListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        settings.app.setMode(position);
        settings.saveSettings();
        // Positions 0 and 1 only change the mode; 2 and above also report that setup is done.
        if (position > 1) {
            settings.notifySetupDone();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        settings.app.setMode(0);
        settings.saveSettings();
    }
}

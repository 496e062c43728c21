package no.calnenix.leafmanager;

import android.view.View;
import android.widget.AdapterView;

/**
 * Acts only on a real change of vehicle, so the callback fired by setSelection in refresh is
 * ignored.
 */
class NicksSpinnerListener implements AdapterView.OnItemSelectedListener {
    final SettingsFragment settings;

    NicksSpinnerListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (settings.app3.getSelectedVin() != position) {
            settings.app3.setSelectedVin(position);
            settings.app3.getSessionManager().setVin(settings.app3.getVin(position), settings.app3);
            settings.app3.getSessionManager().setNickname(settings.app3.getNickname(position), settings.app3);
            // Clears the Drive file id because it belongs to the previously selected vehicle.
            if (settings.app3.isGoogleDrive()) {
                settings.app3.setFileId(null);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

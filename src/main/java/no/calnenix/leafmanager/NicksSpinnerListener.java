/*
 * Switches App to the vehicle chosen in the nickname spinner and stores its vin and nickname in
 * the account store. When Google Drive is on, the Drive file id is also cleared, so a new file is
 * used.
 */
package no.calnenix.leafmanager;

import android.view.View;
import android.widget.AdapterView;

class NicksSpinnerListener implements AdapterView.OnItemSelectedListener {
    final SettingsFragment settings;

    NicksSpinnerListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // refresh sets the spinner to the current vehicle; when the listener fires with that same
        // position, this check skips the writes.
        if (settings.app.getSelectedVin() != position) {
            settings.app.setSelectedVin(position);
            settings.app.getAccountStore().setVin(settings.app.getVin(position), settings.app);
            settings.app.getAccountStore().setNickname(settings.app.getNickname(position), settings.app);
            if (settings.app.isGoogleDrive()) {
                settings.app.setFileId(null);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

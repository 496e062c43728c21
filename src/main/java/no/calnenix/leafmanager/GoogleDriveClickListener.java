/*
 * Stores the Google Drive checkbox state in App and records an enable or disable event. Checking
 * the box starts the Drive connection through the main activity. Unchecking it clears the stored
 * file id.
 */
package no.calnenix.leafmanager;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

class GoogleDriveClickListener implements View.OnClickListener {
    final SettingsFragment settings;

    GoogleDriveClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        boolean isChecked = settings.googleDriveCheckBox.isChecked();
        settings.app.setGoogleDrive(isChecked);
        Tracker t = App.getTracker();
        if (isChecked) {
            t.send(MapBuilder.createEvent("ui_action", "button_press", "enable_google_drive", null).build());

            settings.app.getMainActivity().connectDrive();
        } else {
            t.send(MapBuilder.createEvent("ui_action", "button_press", "disable_google_drive", null).build());

            // Dropping the file id means that, if Drive is turned on again, the next connection
            // starts without the earlier file.
            settings.app.setFileId(null);
        }
    }
}

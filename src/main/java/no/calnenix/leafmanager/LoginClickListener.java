/*
 * Reads the trimmed credentials, the selected region and the remember-me choice into the
 * fragment's fields, and records the region in an event. It then calls logIn, which uses these
 * fields.
 */
package no.calnenix.leafmanager;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class LoginClickListener implements View.OnClickListener {
    final SettingsFragment settings;

    LoginClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.username = settings.usernameEdit.getText().toString().trim();
        settings.password = settings.passwordEdit.getText().toString().trim();
        // The selected item id is used as the region index, and the same value is stored as App's
        // location id.
        settings.region = (int)settings.continentSpinner.getSelectedItemId();
        settings.app.setLocationId(settings.region);
        settings.rememberMe = settings.rememberCheckBox.isChecked();
        
        App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "manual_login (" + settings.region + ")", null).build());

        settings.logIn();
    }
}

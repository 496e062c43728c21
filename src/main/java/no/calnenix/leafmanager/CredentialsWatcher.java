/*
 * Re-checks the settings screen's login button after each edit to the username or password field;
 * only afterTextChanged does any work.
 */
package no.calnenix.leafmanager;

import android.text.Editable;
import android.text.TextWatcher;

class CredentialsWatcher implements TextWatcher {
    final SettingsFragment settings;

    CredentialsWatcher(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        settings.updateLoginState();
    }
}

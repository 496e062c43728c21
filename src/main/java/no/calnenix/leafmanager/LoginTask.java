/*
 * Runs the sign-in call on a background thread and handles the result on the UI thread.
 * doInBackground returns null on success or an error message on failure, and onPostExecute passes
 * that value to onLoginComplete. On success, the client that signed in becomes App's remote
 * control client and settings are saved. Both paths toggle flag 128, which logIn adds before
 * starting this task, and then update the login button.
 */
package no.calnenix.leafmanager;

import android.os.AsyncTask;

import com.google.analytics.tracking.android.MapBuilder;

import unnamed.RemoteControlClient;

class LoginTask extends AsyncTask<Void, Void, String> {
    final SettingsFragment settings;
    private RemoteControlClient loginRequest;

    LoginTask(SettingsFragment settings, RemoteControlClient loginRequest) {
        this.settings = settings;
        this.loginRequest = loginRequest;
    }

    @Override
    protected String doInBackground(Void... params) {
        return doLogin(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onLoginComplete(result);
    }

    protected String doLogin(Void... params) {
        String errorMessage = null;
        try {
            // The needs-login mark and the location id are set before login runs, so they are
            // already in place if the call throws.
            settings.app.setNeedsLogin(true);
            settings.app.setLocationId(settings.region);
            loginRequest.login(settings.username, settings.password);
        } catch (Exception ex) {
            // Any exception becomes a message; if app is null, a generic unknown-error string is
            // used instead.
            errorMessage = settings.app != null ? settings.app.getErrorMessage(ex) : settings.getString(R.string.unknown_error);
        }
        return errorMessage;
    }

    protected void onLoginComplete(String errorMessage) {
        // The route planner is switched off before either outcome is handled.
        settings.resetAccountSession();

        if (errorMessage != null) {
            settings.showStatus(errorMessage);

            App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "manual_login_error (" + settings.region + ")" + errorMessage, null).build());

            // Toggled before updateLoginState, which keeps the login button disabled while flag
            // 128 is set.
            settings.app.toggleFlag(128);

            settings.updateLoginState();
        } else {
            // app may still be null here, so it is fetched from the activity before the client is
            // stored.
            if (settings.app == null)
                settings.app = (App) settings.getActivity().getApplication();
            settings.app.setRemoteControlClient(loginRequest);

            settings.showStatus("");
            settings.saveSettings();

            App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "manual_login_success (" + settings.region + ")", null).build());

            // With exactly one vehicle on the account, the main tab is opened; with none or
            // several, the screen stays on settings.
            if (settings.app.getVinCount() == 1)
                settings.selectMainTab();

            settings.app.toggleFlag(128);

            settings.updateLoginState();

            settings.refreshMainActivity();

            // Mode 1 requests an update right after a successful login.
            if (settings.app.getMode() == 1) {
                settings.trackAutoUpdate();
            }
        }
    }

}

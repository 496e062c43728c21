/*
 * Cancels the A/C timer off the UI thread and reports the outcome on it. The background step logs
 * in first when App has no remote control client, then asks the client to cancel; any exception
 * becomes the returned message, and null means success. onPostExecute passes that to showResult,
 * which restores the buttons, calls toggleFlag(16) and records the error code that
 * ClimateFragment.refresh reads later.
 */
package no.calnenix.leafmanager;

import android.os.AsyncTask;

import java.util.Date;

class RemoveAcTimerTask extends AsyncTask<Void, Void, String> {
    final ClimateFragment fragment;

    RemoveAcTimerTask(ClimateFragment climateFragment) {
        this.fragment = climateFragment;
    }

    @Override
    protected String doInBackground(Void... params) {
        return removeAc(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected String removeAc(Void... params) {
        String message = null;
        try {
            if (fragment.app.getRemoteControlClient() == null) {
                // Not logged in yet, so log in first
                fragment.app.setLastErrorCode(1);
                fragment.app.getMainActivity().loginCarwings();
            }
            fragment.app.getRemoteControlClient().cancelAcRemote(fragment.app.getAccountStore());
        } catch (Exception e) {
            if (fragment.app != null)
                message = fragment.app.getErrorMessage(e);
            else
                message = fragment.getString(R.string.unknown_error);
        }
        return message;
    }

    protected void showResult(String message) {
        // This runs first, so on success the remove button is first set from the AccountStore's
        // date and then forced off below.
        fragment.enableButtons();
        if (message != null) {
            // Put error message on screen
            fragment.showStatus(message);
            fragment.app.toggleFlag(16);
            fragment.app.setLastError(message);
            // Setting -1 after setLastError makes the next refresh with no flagged task show this
            // error.
            fragment.app.setLastErrorCode(-1);
            fragment.app.logEvent(new Date(), R.string.event_ac_timer_remove, message);
        } else {
            // The timer is gone, so there is nothing left to remove
            fragment.unscheduleTimerButton.setEnabled(false);
            fragment.app.toggleFlag(16);
            fragment.app.setLastErrorCode(0);
            fragment.app.logEvent(new Date(), R.string.event_ac_timer_remove, "OK");
        }
    }
}

/*
 * Sends a charge timer request off the UI thread and, on success, stores the time for
 * ChargeFragment.refresh. The Date goes to the remote control client, while the preformatted UTC
 * string is what gets saved. showResult enables both buttons, calls toggleFlag(64) on both
 * outcomes and sets the status code that refresh reads: -1 with the message on failure, 0 on
 * success.
 */
package no.calnenix.leafmanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.Date;

class SetChargeTimerTask extends AsyncTask<Void, Void, String> {
    final ChargeFragment fragment;
    private final Date time;
    private final String timeString;

    SetChargeTimerTask(ChargeFragment chargeFragment, Date time, String timeString) {
        this.fragment = chargeFragment;
        this.time = time;
        this.timeString = timeString;
    }

    @Override
    protected String doInBackground(Void... params) {
        return scheduleCharge(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected String scheduleCharge(Void... params) {
        String message = null;
        try {
            if (fragment.app.getRemoteControlClient() == null) {
                // Not logged in yet, so log in first
                fragment.app.setLastStatusCode(1);
                fragment.app.getMainActivity().loginCarwings();
            }
            fragment.app.getRemoteControlClient().requestRemoteCharging(fragment.app.getAccountStore(), time);
        } catch (Exception e) {
            if (fragment.app != null)
                message = fragment.app.getErrorMessage(e);
            else
                message = fragment.getString(R.string.unknown_error);
        }
        return message;
    }

    protected void showResult(String message) {
        // The buttons come back before the outcome is handled, on failure and success alike.
        fragment.showIdleButtons();
        if (message != null) {
            // Put error message on screen
            fragment.showStatus(message);
            fragment.app.toggleFlag(64);
            fragment.app.setLastMessage(message);
            // -1 makes ChargeFragment.refresh keep the message on screen while the buttons stay
            // enabled.
            fragment.app.setLastStatusCode(-1);
            fragment.app.logEvent(new Date(), R.string.event_charge_timer_set, message);
        } else {
            fragment.app.toggleFlag(64);
            fragment.app.setLastStatusCode(0);

            // If the fragment is detached, the successful time is not stored and refresh will not
            // show it.
            if (fragment.getActivity() != null) {
                // getPreferences keeps a separate file for each Activity class, so refresh sees
                // this value only when the same activity class hosts the fragment; commit writes
                // it synchronously before returning.
                SharedPreferences settings = fragment.getActivity().getPreferences(Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("executecharge", timeString);
                editor.commit();
            }
            // Logs Date.toString() in the default time zone, not the stored UTC string.
            fragment.app.logEvent(new Date(), R.string.event_charge_timer_set, time.toString());
        }
    }
}

/*
 * Sends an A/C timer request for the chosen time off the UI thread and reports back on it. The
 * background step logs in when no remote control client exists, then requests the A/C with the
 * time; an exception becomes the returned message, and null means success. showResult calls
 * toggleFlag(8) on both outcomes and stores -1 with the message or 0 on success. It then logs the
 * event and refreshes the host's menu, and on success it also sends the completion analytics
 * event.
 */
package no.calnenix.leafmanager;

import android.os.AsyncTask;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.Date;

class ScheduleAcTimerTask extends AsyncTask<Void, Void, String> {
    final ClimateFragment fragment;
    private final Date time;

    ScheduleAcTimerTask(ClimateFragment climateFragment, Date time) {
        this.fragment = climateFragment;
        this.time = time;
    }

    @Override
    protected String doInBackground(Void... params) {
        return scheduleAc(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected String scheduleAc(Void... params) {
        String message = null;
        try {
            if (fragment.app.getRemoteControlClient() == null) {
                // Not logged in yet, so log in first
                fragment.app.setLastErrorCode(1);
                fragment.app.getMainActivity().loginCarwings();
            }
            fragment.app.getRemoteControlClient().requestAcRemote(fragment.app.getAccountStore(), time);
        } catch (Exception e) {
            if (fragment.app != null)
                message = fragment.app.getErrorMessage(e);
            else
                message = fragment.getString(R.string.unknown_error);
        }
        return message;
    }

    protected void showResult(String message) {
        if (message != null) {
            // Put error message on screen
            fragment.showStatus(message);
            fragment.app.toggleFlag(8);
            fragment.app.setLastError(message);
            // -1 makes ClimateFragment.refresh keep this error on screen and re-enable the
            // buttons.
            fragment.app.setLastErrorCode(-1);
            fragment.app.logEvent(new Date(), R.string.event_ac_timer_set, message);
        } else {
            App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "climate_timer_complete", null).build());
            fragment.app.toggleFlag(8);
            fragment.app.setLastErrorCode(0);
            // Date.toString() uses the device's default time zone, unlike the UTC string that the
            // charge timer stores.
            fragment.app.logEvent(new Date(), R.string.event_ac_timer_set, time.toString());
        }
        fragment.refreshMenu();
    }
}

/*
 * Copies every alert control on the screen into App settings when the save button is pressed. It
 * then reschedules the alarms and closes the screen with RESULT_OK. The two parked durations are
 * each built from an hours bar and a minutes bar.
 */
package no.calnenix.leafmanager;

import android.app.Activity;
import android.view.View;

class AlertSaveClickListener implements View.OnClickListener {
    final AlertActivity alertActivity;

    AlertSaveClickListener(AlertActivity alertActivity) {
        this.alertActivity = alertActivity;
    }

    @Override
    public void onClick(View view) {
        alertActivity.app.setAlarmMaxDuration(
                alertActivity.alarmMaxDurationCheck.isChecked());
        alertActivity.app.setAlarmParked(alertActivity.onParkedCheck.isChecked());
        // Total minutes are the minutes bar plus the hours bar times 60; for example, 2 hours and
        // 15 minutes gives 135.
        long minutesParked = alertActivity.parkedMinutesSeek.getProgress() +
                alertActivity.parkedHoursSeek.getProgress() * 60;
        alertActivity.app.setAlarmMinutesParked(minutesParked);
        alertActivity.app.setAlarmParkedPlugged(alertActivity.onParkedPluggedCheck.isChecked());
        long minutesParkedPlugged = alertActivity.parkedMinutesPluggedSeek.getProgress() +
                alertActivity.parkedHoursPluggedSeek.getProgress() * 60;
        alertActivity.app.setAlarmMinutesParkedPlugged(minutesParkedPlugged);
        alertActivity.app.setAlarmParkedAwayHome(alertActivity.awayHomeCheck.isChecked());

        // Runs after all the setters above, so the rescheduled alarms use the values just saved.
        alertActivity.app.rescheduleAlarms();
        alertActivity.setResult(Activity.RESULT_OK);
        alertActivity.finish();
    }
}

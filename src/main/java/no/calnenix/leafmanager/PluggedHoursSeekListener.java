/*
 * Updates the plugged-in duration label while the hours bar moves. The label is built from this
 * bar's new value and the minutes bar's current value, shown as whole hours and leftover minutes.
 */
package no.calnenix.leafmanager;

import android.widget.SeekBar;

class PluggedHoursSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AlertActivity alertActivity;

    PluggedHoursSeekListener(AlertActivity alertActivity) {
        this.alertActivity = alertActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This bar counts whole hours; the minutes bar adds its minutes.
        long minutesParkedPlugged = alertActivity.parkedMinutesPluggedSeek.getProgress() + progress * 60;
        // Example: the minutes bar at 35 and this bar at 1 give 95 minutes, shown as 95 / 60 = 1
        // and 95 % 60 = 35 around the two label strings.
        alertActivity.minutesParkedPluggedText.setText(
                (minutesParkedPlugged / 60) + " " + alertActivity.getString(R.string.play_alarm_2) + " " +
                        (minutesParkedPlugged % 60) + " " + alertActivity.getString(R.string.play_alarm_3));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

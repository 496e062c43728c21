/*
 * Updates the plugged-in duration label while the minutes bar moves. The label combines the hours
 * bar's current value with this bar's new value and is split back into hours and minutes.
 */
package no.calnenix.leafmanager;

import android.widget.SeekBar;

class PluggedMinutesSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AlertActivity alertActivity;

    PluggedMinutesSeekListener(AlertActivity alertActivity) {
        this.alertActivity = alertActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: 2 hours and 50 minutes give 170, shown as 2 and 50; a minutes value of 60 or
        // more would show up in the hours part.
        long minutesParkedPlugged = alertActivity.parkedHoursPluggedSeek.getProgress() * 60 + progress;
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

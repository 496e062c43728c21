package no.calnenix.leafmanager;

import android.widget.SeekBar;

class AlarmMinutesSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AlertActivity alertActivity;

    AlarmMinutesSeekListener(AlertActivity alertActivity) {
        this.alertActivity = alertActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The hours bar is read as a count of whole hours here, while this bar gives minutes.
        long minutesParkedPlugged = alertActivity.parkedMinutesPluggedSeek.getProgress() + progress * 60;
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

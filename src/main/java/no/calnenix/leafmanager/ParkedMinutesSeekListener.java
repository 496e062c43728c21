/*
 * Updates the parked-time label whenever the seek bar it listens to moves. Total minutes are the
 * hours seek bar's progress times 60 plus the reported progress, so hours 2 and progress 15 give
 * 135, shown as 2 and 15.
 */
package no.calnenix.leafmanager;

import android.widget.SeekBar;

class ParkedMinutesSeekListener implements SeekBar.OnSeekBarChangeListener {

	final AlertActivity activity;
	
	ParkedMinutesSeekListener(AlertActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		long minutes = activity.parkedHoursSeek.getProgress()*60+progress;
		activity.minutesParkedText.setText(minutes/60+" "+activity.getString(R.string.play_alarm_2)+" "+minutes%60+" "+activity.getString(R.string.play_alarm_3));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}

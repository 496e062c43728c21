package no.calnenix.leafmanager;

import android.widget.SeekBar;

class ParkedHoursSeekListener implements SeekBar.OnSeekBarChangeListener {

	final AlertActivity alertActivity;

	ParkedHoursSeekListener(AlertActivity alertActivity) {
		this.alertActivity = alertActivity;
	}

	/**
	 * Notification that the progress level has changed. Clients can use the
	 * fromUser parameter to distinguish user-initiated changes from those that
	 * occurred programmatically.
	 * 
	 * @param seekBar
	 *            The SeekBar whose progress has changed
	 * @param progress
	 *            The current progress level. This will be in the range 0..max
	 *            where max was set by
	 *            {@link android.widget.ProgressBar#setMax(int)}. (The default
	 *            value for max is 100.)
	 * @param fromUser
	 *            True if the progress change was initiated by the user.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The seek bar driving this listener counts whole hours, so its progress is scaled to
		// minutes and then added to the separate minutes seek bar.
		long minutes = (progress * 60);
		minutes += alertActivity.parkedMinutesSeek.getProgress();
		// Example: progress 2 with the minutes bar at 15 gives 135 minutes, shown as 2 hours 15
		// minutes.
		long hours = minutes / 60;
		long restMinutes = minutes % 60;
		alertActivity.minutesParkedText.setText(hours + " " + alertActivity.getString(R.string.play_alarm_2) + " "
				+ restMinutes + " " + alertActivity.getString(R.string.play_alarm_3));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Nothing to do
	}

	/**
	 * Notification that the user has finished a touch gesture. Clients may want
	 * to use this to re-enable advancing the seekbar.
	 * 
	 * @param seekBar
	 *            The SeekBar in which the touch gesture began
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Nothing to do
	}
}

package no.calnenix.leafmanager;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Stores the chosen hour and minute in the climate end time and pushes the updated time to the
 * climate fragment, which must be live because ClimateFragment.instance is used directly.
 */
class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final MainActivity activity;

	EndTimeSetListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param view
	 *            The view associated with this listener.
	 * @param hourOfDay
	 *            The hour that was set.
	 * @param minute
	 *            The minute that was set.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		activity.endTime.set(Calendar.MINUTE, minute);
		ClimateFragment.instance.setTimerTime(activity.endTime);
	}
}

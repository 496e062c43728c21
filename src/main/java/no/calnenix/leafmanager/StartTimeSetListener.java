package no.calnenix.leafmanager;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Stores the chosen hour and minute in the charge start time and pushes the updated time to the
 * charge fragment, which must be live because ChargeFragment.instance is used directly.
 */
class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final MainActivity activity;

	StartTimeSetListener(MainActivity activity) {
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
		activity.startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		activity.startTime.set(Calendar.MINUTE, minute);
		ChargeFragment.instance.setTimerTime(activity.startTime);
	}
}

/*
 * Copies the picked year, month and day into the activity's shared start time, then opens the
 * charge screen's time picker so the hour and minute are chosen next.
 */
package no.calnenix.leafmanager;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

	final MainActivity activity;

	StartDateSetListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.startTime.set(Calendar.YEAR, year);
		activity.startTime.set(Calendar.MONTH, monthOfYear);
		activity.startTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		ChargeFragment.instance.showTimePicker();
	}

}

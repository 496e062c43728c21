/*
 * Copies the picked year, month and day into the activity's shared end time, then opens the
 * climate screen's time picker so the hour and minute are chosen next.
 */
package no.calnenix.leafmanager;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
	final MainActivity activity;

	EndDateSetListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.endTime.set(Calendar.YEAR, year);
		activity.endTime.set(Calendar.MONTH, monthOfYear);
		activity.endTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		ClimateFragment.instance.showTimePicker();
	}

}

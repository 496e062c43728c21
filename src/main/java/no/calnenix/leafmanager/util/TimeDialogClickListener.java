/*
 * OK-button handler for TimeDialog that forwards the picker's current hour and minute to the
 * caller's listener.
 */
package no.calnenix.leafmanager.util;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

class TimeDialogClickListener implements DialogInterface.OnClickListener {
	final TimeDialog timeDialog;
	private final TimePicker timePicker;
	private final TimePickerDialog.OnTimeSetListener listener;

	TimeDialogClickListener(TimeDialog timeDialog, TimePicker timePicker, TimePickerDialog.OnTimeSetListener onTimeSetListener){
		this.timeDialog = timeDialog;
		this.timePicker = timePicker;
		this.listener = onTimeSetListener;
	}

	public void onClick(DialogInterface dialog, int which){
		this.timePicker.clearFocus();
		// getCurrentHour is always 0 to 23, even when the picker shows a 12-hour clock; clearing
		// focus above first commits any typed value.
		this.listener.onTimeSet(this.timePicker, this.timePicker.getCurrentHour(), this.timePicker.getCurrentMinute());
	}
}

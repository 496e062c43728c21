/*
 * Click handler for the DateDialog OK button that reads the picker's current date and passes it to
 * the caller's listener.
 */
package no.calnenix.leafmanager.util;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

class DateDialogClickListener implements DialogInterface.OnClickListener {
	final DateDialog dateDialog;
	private final DatePicker datePicker;
	private final DatePickerDialog.OnDateSetListener listener;

	DateDialogClickListener(DateDialog dateDialog, DatePicker datePicker, DatePickerDialog.OnDateSetListener onDateSetListener){
		this.dateDialog = dateDialog;
		this.datePicker = datePicker;
		this.listener = onDateSetListener;
	}

	public void onClick(DialogInterface dialog, int which){
		// Clearing focus first commits any value still being typed into the picker, so the getters
		// below see it.
		this.datePicker.clearFocus();
		this.listener.onDateSet(this.datePicker, this.datePicker.getYear(),
				this.datePicker.getMonth(), this.datePicker.getDayOfMonth());
	}
}

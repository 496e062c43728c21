/*
 * Builds a date picker dialog whose OK button reports the picked date through a
 * DateDialogClickListener, while Cancel only closes it. The superclass is given no listener, and
 * its private picker field is read by reflection so the button listener can read the date straight
 * from the widget.
 */
package no.calnenix.leafmanager.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.lang.reflect.Field;

/**
 * Date picker dialog whose listener is only called from the OK button.
 */
public class DateDialog extends DatePickerDialog {
    public DateDialog(final Context context, final OnDateSetListener onDateSetListener,
                      final int year, final int month, final int day) {
        super(context, null, year, month, day);
        initButtons(onDateSetListener);
    }

    private void initButtons(final OnDateSetListener onDateSetListener) {
        try {
            // The name must match the platform class's own private field.
            final Field f = DatePickerDialog.class.getDeclaredField("mDatePicker");
            f.setAccessible(true);
            final DatePicker datePicker = (DatePicker) f.get(this);
            setCancelable(true);
            setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel),
                    (DialogInterface.OnClickListener) null);
            setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok),
                    new DateDialogClickListener(this, datePicker, onDateSetListener));
        } catch (final Exception e) {
        }
    }
}

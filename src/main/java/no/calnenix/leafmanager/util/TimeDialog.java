/*
 * Builds a time picker dialog whose OK button reports the picked time through a
 * TimeDialogClickListener and whose Cancel button only dismisses. The private picker widget is
 * fetched by reflection so the button listener can read the hour and minute directly.
 */
package no.calnenix.leafmanager.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import java.lang.reflect.Field;

public class TimeDialog extends TimePickerDialog {
    public TimeDialog(final Context context, final OnTimeSetListener onTimeSetListener,
                      final int hourOfDay, final int minute, final boolean is24HourView) {
        // The superclass gets the listener too: from Android 8 on its show() takes over the OK
        // button, and only its own onClick reports the time.
        super(context, onTimeSetListener, hourOfDay, minute, is24HourView);
        initButtons(onTimeSetListener);
    }

    private void initButtons(final OnTimeSetListener onTimeSetListener) {
        try {
            // The field name must match the platform class's private field; if the lookup fails,
            // the catch leaves the superclass's buttons in place.
            final Field f = TimePickerDialog.class.getDeclaredField("mTimePicker");
            f.setAccessible(true);
            final TimePicker tp = (TimePicker) f.get(this);
            setCancelable(true);
            setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel),
                    (DialogInterface.OnClickListener) null);
            setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok),
                    new TimeDialogClickListener(this, tp, onTimeSetListener));
        } catch (final Exception e) {
        }
    }
}

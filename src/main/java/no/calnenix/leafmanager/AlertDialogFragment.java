/*
 * Shows an alert dialog with three buttons and passes each button press or cancellation to one
 * DialogResultListener. configure must run before the dialog is built, because onCreateDialog
 * reads the fields it sets. Those fields survive a configuration change because the fragment
 * instance is retained, not because they are saved in the Bundle.
 */
package no.calnenix.leafmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	
	/**
	 * Zero means the dialog gets no icon.
	 */
	private int iconResId;
	private String title;
	private String message;
	private String positiveText;
	private String neutralText;
	private String negativeText;
	private DialogResultListener listener;

	public void configure(int iconResId, String title, String message, String positiveText, String neutralText, String negativeText, DialogResultListener listener) {
		this.iconResId = iconResId;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.neutralText = neutralText;
		this.negativeText = negativeText;
		this.listener = listener;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields set by configure when the activity is recreated,
        // so onCreateDialog can build the same dialog again.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (iconResId != 0) {
        	builder.setIcon(iconResId);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        // All three buttons report to this fragment's onClick, which tells them apart by the id it
        // receives.
        builder.setPositiveButton(positiveText, this);
        builder.setNeutralButton(neutralText, this);
        builder.setNegativeButton(negativeText, this);
        builder.setOnCancelListener(this);
        return builder.create();
    }
    
    @Override
	public void onCancel(DialogInterface dialog) {
    	// A cancel, such as a back press, reaches the listener here rather than through onClick.
    	listener.onDialogCancelled();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any id other than the three standard button ids is ignored.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			listener.onPositiveClicked();
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			listener.onNeutralClicked();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			listener.onNegativeClicked();
			break;
		}
	}

	@Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed when its view is destroyed
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }
}

/*
 * Receives the outcome of AlertDialogFragment: one callback per button, plus cancellation.
 */
package no.calnenix.leafmanager;

public interface DialogResultListener {

	public abstract void onDialogCancelled();

	public abstract void onPositiveClicked();

	public abstract void onNeutralClicked();

	public abstract void onNegativeClicked();

}

/*
 * Receives BillingHelper's setup outcome, posted on the main thread.
 */
package no.calnenix.leafmanager.util;

public interface OnSetupFinishedListener {
	void onSetupFinished(BillingResult result);
}

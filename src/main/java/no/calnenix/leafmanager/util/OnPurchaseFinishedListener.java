/*
 * Receives a purchase result; info is null unless it succeeded.
 */
package no.calnenix.leafmanager.util;

public interface OnPurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase info);
}

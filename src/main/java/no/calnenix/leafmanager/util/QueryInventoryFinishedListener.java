/*
 * Receives the owned-items Inventory, posted on the main thread.
 */
package no.calnenix.leafmanager.util;

public interface QueryInventoryFinishedListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}

/*
 * Applies the result of an in-app inventory query: on success it records which purchases are owned
 * in default shared preferences, in the activity and in App, marks the user logged in and
 * refreshes the ads.
 */
package no.calnenix.leafmanager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import no.calnenix.leafmanager.util.BillingResult;
import no.calnenix.leafmanager.util.Inventory;
import no.calnenix.leafmanager.util.QueryInventoryFinishedListener;

class InventoryListener implements QueryInventoryFinishedListener {

	final MainActivity activity;

	InventoryListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called to notify that an inventory query operation completed.
	 * 
	 * @param result
	 *            The result of the operation.
	 * @param inventory
	 *            The inventory.
	 */
	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		// On failure nothing is stored or changed, so the earlier flags stay as they were.
		if (result.isFailure()) {
		} else {
			boolean hasWidget = inventory.hasPurchase("leaf_widget");
			// Owning the widget also counts as ads removed.
			boolean adsDisabled = inventory.hasPurchase("no_adds") || hasWidget;
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.app).edit();
			editor.putBoolean("hasNoAds", adsDisabled);
			editor.putBoolean("hasWidget", hasWidget);
			// commit writes synchronously before the in-memory flags are updated.
			editor.commit();
			activity.showAds = !adsDisabled;
			activity.hideAds = adsDisabled;
			activity.app.setHasNoAds(adsDisabled);
			activity.app.setHasWidget(hasWidget);
			activity.app.setLoggedIn(true);
			activity.refreshAds();
		}
	}
}

/*
 * Reacts to a finished in-app purchase. A failure is logged and nothing else happens. Otherwise
 * the purchased SKU decides which flags are set in App and written to shared preferences, an
 * analytics event is sent, and the activity refreshes its ads.
 */
package no.calnenix.leafmanager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import no.calnenix.leafmanager.util.BillingResult;
import no.calnenix.leafmanager.util.OnPurchaseFinishedListener;
import no.calnenix.leafmanager.util.Purchase;

class PurchaseFinishedListener implements OnPurchaseFinishedListener {

	final MainActivity activity;

	PurchaseFinishedListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called to notify that an in-app purchase finished.
	 * 
	 * @param result
	 *            The result of the purchase.
	 * @param info
	 *            The purchase information
	 */
	@Override
	public void onPurchaseFinished(BillingResult result, Purchase info) {
		if (result.isFailure()) {
			activity.logError("Error purchasing: " + result);
			return;
		}
		// The two SKU checks are independent ifs; an unknown SKU changes no flags but still
		// reaches refreshAds.
		if (info.getSku().equals("no_adds")) {
			activity.showMessage("Ads will from now on be disabled");
			activity.showAds = false;
			activity.hideAds = true;
			activity.app.setHasNoAds(true);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.app).edit();
			editor.putBoolean("hasNoAds", true);
			editor.commit();
			EasyTracker.getInstance(activity.app).send(MapBuilder.createEvent("purchase", "in-app", "disable_ads", null).build());
		}
		if (info.getSku().equals("leaf_widget")) {
			activity.showMessage("Widget will from now on be enabled");
			activity.app.setHasWidget(true);
			// The widget purchase also turns ads off, matching InventoryListener, which treats
			// owning the widget as ad-free.
			activity.app.setHasNoAds(true);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.app).edit();
			editor.putBoolean("hasWidget", true);
			editor.putBoolean("hasNoAds", true);
			editor.commit();
			App.getTracker().send(MapBuilder.createEvent("purchase", "in-app", "enable_pro_widget", null).build());
		}
		// Runs after either branch so the ad display follows the new flags.
		activity.refreshAds();
	}

}

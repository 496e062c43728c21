/*
 * Wraps BillingStore for this app's package: startSetup checks billing support and records whether
 * it succeeded, and later queries and purchases depend on that. Each call does its store work at
 * once on the caller's thread, then posts the result to a main-thread Handler, so listeners always
 * run there, after the calling method has returned.
 */
package no.calnenix.leafmanager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingStore;

/**
 * Talks to the app store's billing service for this package; every result reaches its listener
 * on the main thread.
 */
public class BillingHelper {
	public static final int RESULT_OK = 0;

	private final String packageName;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;

	public BillingHelper(Context context) {
		this.packageName = context.getPackageName();
	}

	public void startSetup(final OnSetupFinishedListener listener) {
		final int response = BillingStore.isBillingSupported(this.packageName);
		this.setupDone = response == RESULT_OK;
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetupFinished(new BillingResult(response, response == RESULT_OK ? "Setup successful" : "Billing not supported"));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		// A query before successful setup throws instead of posting a result.
		if (!this.setupDone)
			throw new IllegalStateException("Billing is not set up");
		final Inventory inventory = new Inventory(BillingStore.getPurchases(this.packageName));
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new BillingResult(RESULT_OK, "Inventory refresh successful"), inventory);
			}
		});
	}

	public void launchPurchaseFlow(final String sku, final OnPurchaseFinishedListener listener) {
		// Without setup the store is not called, and the listener gets RESULT_BILLING_UNAVAILABLE
		// with a null Purchase.
		final int response = this.setupDone ? BillingStore.buy(this.packageName, sku) : BillingStore.RESULT_BILLING_UNAVAILABLE;
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(new BillingResult(response, response == RESULT_OK ? "Purchase successful" : "Purchase not paid"),
						response == RESULT_OK ? new Purchase(sku) : null);
			}
		});
	}
}

package no.calnenix.leafmanager;

import no.calnenix.leafmanager.util.BillingResult;
import no.calnenix.leafmanager.util.OnSetupFinishedListener;

/**
 * Queries owned purchases once billing setup succeeds. Errors from the query are ignored, and the
 * app keeps its saved purchase flags.
 */
class BillingSetupListener implements OnSetupFinishedListener {
	final MainActivity activity;

	BillingSetupListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called to notify that setup is complete.
	 * 
	 * @param result
	 *            The result of the setup process.
	 */
	@Override
	public void onSetupFinished(BillingResult result) {
		if (!result.isSuccess()) {
			activity.logError("Problem setting up in-app billing: " + result);
			return;
		}
		try {
			activity.billingHelper.queryInventoryAsync(false, activity.billingListener);
		} catch (Exception e) {
			// do nothing
		}
	}

}

/*
 * Fetches the route planner address off the main thread, then finishes on the UI thread.
 * loadRouteUrl logs in when no remote-control client exists and asks the client to update the
 * account store. handleRouteResult reads the stored route URL, adjusts it for the mobile or
 * desktop site, opens a browser when asked and resets the busy state.
 */
package no.calnenix.leafmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

class RoutePlannerTask extends AsyncTask<Void, Void, String> {

	final MainActivity activity;
	private final boolean openBrowser;
	private final boolean useMobileSite;

	RoutePlannerTask(MainActivity activity, boolean openBrowser, boolean useMobileSite) {
		this.activity = activity;
		this.openBrowser = openBrowser;
		this.useMobileSite = useMobileSite;
	}

	@Override
	protected String doInBackground(Void... params) {
		return loadRouteUrl();
	}

	@Override
	protected void onPostExecute(String result) {
		handleRouteResult(result);
	}

	protected String loadRouteUrl(Void... params) {
		try {
			if (activity.app.getRemoteControlClient() == null) {
				if (openBrowser) {
					activity.app.setPendingUpdates(1);
				}
				activity.app.getMainActivity().loginCarwings();
			}
			activity.app.getRemoteControlClient().updateStatus(activity.app.getAccountStore(), !openBrowser);
		} catch (Exception e) {
			// Any failure turns the route planner off in the store; only a browser request gets an
			// error message back, otherwise null.
			activity.app.getAccountStore().setRoutePlannerEnabled(false, activity.app);
			if (openBrowser) {
				return activity.app != null ? activity.app.getErrorMessage(e) : activity.getString(R.string.unknown_error);
			}
		}
		return null;
	}

	protected void handleRouteResult(String errorMessage) {
		Tracker tracker = App.getTracker();
		String url = activity.app.getAccountStore().getPlannerRoute(activity.app);
		if (url != null) {
			tracker.send(MapBuilder.createEvent("ui_action", "routeplanner", "url_found", null).build());
			// Swaps one path segment for the other so the same stored URL serves both sites.
			if (useMobileSite) {
				url = url.replaceAll("/nissan/", "/nissan_mobile/");
			} else {
				url = url.replaceAll("/nissan_mobile/", "/nissan/");
			}
			if (openBrowser) {
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(launchBrowser);
			}
		} else {
			tracker.send(MapBuilder.createEvent("ui_action", "routeplanner", "no_url_found", null).build());
		}
		// Only browser requests toggle flag 1 and set the pending code: -1 with the error as last
		// status, or 0 on success, which HomeFragment shows as idle.
		if (openBrowser) {
			if (errorMessage != null) {
				activity.app.toggleFlag(1);
				activity.app.setLastStatus(errorMessage);
				activity.app.setPendingUpdates(-1);
			} else {
				activity.app.toggleFlag(1);
				activity.app.setPendingUpdates(0);
			}
		}
		activity.refreshAds();
	}
}

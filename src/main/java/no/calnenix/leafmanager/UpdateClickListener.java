package no.calnenix.leafmanager;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

/**
 * Records the tap in analytics and then starts a data refresh on the home fragment.
 */
class UpdateClickListener implements View.OnClickListener {

	final HomeFragment fragment;

	UpdateClickListener(HomeFragment homeFragment) {
		fragment = homeFragment;
	}

	/**
	 * Called when a view has been clicked.
	 * 
	 * @param v
	 *            The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "update_button", null).build());
		fragment.refreshData();
	}
}

package no.calnenix.leafmanager;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

/**
 * Records the tap in analytics and then opens the route planner in the browser, using the mobile
 * or PC site choice.
 */
class RoutePlannerClickListener implements View.OnClickListener {
	final HomeFragment fragment;

	RoutePlannerClickListener(HomeFragment homeFragment) {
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
		App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "routeplanner_button", null).build());
		fragment.onRoutePlannerClicked();
	}
}

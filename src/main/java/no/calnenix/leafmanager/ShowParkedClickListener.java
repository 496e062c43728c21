package no.calnenix.leafmanager;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

/**
 * Records the tap in analytics and then asks the home fragment to open the map at the parked
 * location.
 */
class ShowParkedClickListener implements View.OnClickListener {
	final HomeFragment fragment;

	ShowParkedClickListener(HomeFragment homeFragment) {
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
		App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "showparked_button", null).build());
		fragment.onShowParkedClicked();
	}
}

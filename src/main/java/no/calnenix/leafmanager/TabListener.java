/*
 * Keeps the pager in step with action-bar tabs: selecting a tab shows the page at the same index,
 * and reselecting or leaving a tab does nothing.
 */
package no.calnenix.leafmanager;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

class TabListener implements ActionBar.TabListener {

	final MainActivity activity;

	TabListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// ignore
	}

	/**
	 * Switches the pager to the page of the selected tab.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		activity.pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// ignore
	}
}

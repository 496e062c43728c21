package no.calnenix.leafmanager;

/**
 * Moves the pager to the selected tab. Reselecting or unselecting a tab does nothing.
 */
class TabListener implements android.support.v7.app.ActionBar.TabListener {

	final MainActivity activity;

	TabListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabReselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
		// ignore
	}

	/**
	 * Switches the pager to the page of the selected tab.
	 */
	@Override
	public void onTabSelected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
		activity.pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
		// ignore
	}
}

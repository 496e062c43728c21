package no.calnenix.leafmanager;

import android.support.v4.view.ViewPager;

/**
 * Keeps the selected tab in step with the swiped page and records a screen view for the page's
 * fragment.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final MainActivity activity;

	PageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * This method will be invoked when a new page becomes selected. Animation
	 * is not necessarily complete.
	 * 
	 * @param position
	 *            Position index of the new selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		this.activity.getSupportActionBar().setSelectedNavigationItem(position);
		((TrackedFragment) activity.pagerAdapter.createFragment(position)).trackScreen();
	}
}

package no.calnenix.leafmanager;

/**
 * Moves the pager to the selected tab. Reselecting or unselecting a tab does nothing.
 */
class TabListener implements android.support.v7.app.f {

	final MainActivity activity;

	TabListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void c(android.support.v7.app.e tab, android.support.v4.app.ab ft) {
		// ignore
	}

	/**
	 * Switches the pager to the page of the selected tab.
	 */
	@Override
	public void a(android.support.v7.app.e tab, android.support.v4.app.ab ft) {
		activity.pager.setCurrentItem(tab.a());
	}

	@Override
	public void b(android.support.v7.app.e tab, android.support.v4.app.ab ft) {
		// ignore
	}
}

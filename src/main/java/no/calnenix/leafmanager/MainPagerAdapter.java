package no.calnenix.leafmanager;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * {@link android.support.v4.app.x} that returns a fragment corresponding
 * to one of the sections/tabs/pages.
 */
public class MainPagerAdapter extends android.support.v4.app.x {
	private Context context;

	public MainPagerAdapter(android.support.v4.app.p fm, Context activityContext) {
		super(fm);
		this.context = activityContext;
	}

	/**
	 * Every page that is kept, meaning any result other than -2, is refreshed each time positions
	 * are re-evaluated.
	 */
	@Override
	public int a(Object object) {
		int result = super.a(object);
		if(result != -2 && object instanceof Refreshable) {
			((Refreshable) object).refresh();
		}
		return result;
	}

	/**
	 * The page count must match the cases in createFragment, which returns null for any other
	 * position.
	 */
	@Override
	public int b() {
		// Show 5 total pages.
		return 5;
	}

	@Override
	public Fragment a(int position) {
		return createFragment(position);
	}

	/**
	 * Builds a new fragment on every call and tags it with the name used for analytics.
	 */
	public Fragment createFragment(int position) {
		Fragment f = null;
		switch(position) {
		case 0:
			f = Fragment.a(context, HomeFragment.class.getName());
			((TrackedFragment) f).setTrackingName("HomeFragment");
			break;
		case 1:
			f = Fragment.a(context, ChargeFragment.class.getName());
			((TrackedFragment) f).setTrackingName("ChargeFragment");
			break;
		case 2:
			f = Fragment.a(context, ClimateFragment.class.getName());
			((TrackedFragment) f).setTrackingName("ClimateFragment");
			break;
		case 3:
			f = Fragment.a(context, ProSettingsFragment.class.getName());
			((TrackedFragment) f).setTrackingName("ProFragment");
			break;
		// This is the last case, so falling through into default has no effect.
		case 4:
			f = Fragment.a(context, SettingsFragment.class.getName());
			((TrackedFragment) f).setTrackingName("SettingsFragment");
		default:
		}
		return  f;
	}


}

/*
 * Supplies the five pages of the main pager: positions 0 to 4 map to the home, charge, climate,
 * pro settings and settings fragments, each tagged with a tracking name. Whenever the pager
 * re-evaluates positions, each kept page that is Refreshable reloads its data.
 */
package no.calnenix.leafmanager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * {@link FragmentPagerAdapter} that returns a fragment corresponding
 * to one of the sections/tabs/pages.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	private Context context;

	public MainPagerAdapter(FragmentManager fm, Context activityContext) {
		super(fm);
		this.context = activityContext;
	}

	/**
	 * Every page that is kept, meaning any result other than POSITION_NONE, is refreshed each time
	 * positions are re-evaluated.
	 */
	@Override
	public int getItemPosition(Object object) {
		int result = super.getItemPosition(object);
		if(result != POSITION_NONE && object instanceof Refreshable) {
			((Refreshable) object).refresh();
		}
		return result;
	}

	/**
	 * Must match the number of positions createFragment handles.
	 */
	@Override
	public int getCount() {
		// Show 5 total pages.
		return 5;
	}

	@Override
	public Fragment getItem(int position) {
		return createFragment(position);
	}

	/**
	 * Builds a new fragment on every call rather than returning the pager's existing one;
	 * positions outside 0 to 4 give null.
	 */
	public Fragment createFragment(int position) {
		Fragment f = null;
		switch(position) {
		case 0:
			f = Fragment.instantiate(context, HomeFragment.class.getName());
			((TrackedFragment) f).setTrackingName("HomeFragment");
			break;
		case 1:
			f = Fragment.instantiate(context, ChargeFragment.class.getName());
			((TrackedFragment) f).setTrackingName("ChargeFragment");
			break;
		case 2:
			f = Fragment.instantiate(context, ClimateFragment.class.getName());
			((TrackedFragment) f).setTrackingName("ClimateFragment");
			break;
		case 3:
			f = Fragment.instantiate(context, ProSettingsFragment.class.getName());
			((TrackedFragment) f).setTrackingName("ProFragment");
			break;
		case 4:
			f = Fragment.instantiate(context, SettingsFragment.class.getName());
			((TrackedFragment) f).setTrackingName("SettingsFragment");
		default:
		}
		return  f;
	}


}

/*
 * Base fragment that sends screen views and events to the analytics tracker and links a
 * pull-to-refresh layout to App's flag state. initPullToRefresh sets app and attaches this
 * fragment as the refresh listener if the layout has a ptr_layout. A pull hides the hint and asks
 * App for an update. refresh shows the spinner while any App flag is set and the hint when none
 * is. The data and climate actions each fetch app from the activity if it is still null, and then
 * send one command through App.
 */
package no.calnenix.leafmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.lang.reflect.Field;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

import unnamed.PullToRefreshAttacher;
import unnamed.PullToRefreshOptions;
import unnamed.PullToRefreshListener;

public abstract class TrackedFragment extends Fragment implements PullToRefreshListener {
	/**
	 * Sent as the screen name by trackScreen; subclasses replace it through setTrackingName.
	 */
	String trackingName = "TrackedFragment";
	private PullToRefreshLayout pullToRefreshLayout;
    TextView pullHintView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void setTrackingName(String name) {
		this.trackingName = name;
	}

    public void trackScreen() {
        Tracker tracker = App.getTracker();
        if (tracker != null) {
            // "&cd" sets the tracker's screen name, so the app view sent next is recorded under
            // trackingName.
            tracker.set("&cd", trackingName);
            tracker.send(MapBuilder.createAppView().build());
        }
	}

    /**
     * Set by initPullToRefresh or the action methods; refresh reads it without a null check, so
     * one of them must run first.
     */
    protected App app;
	
	public void refresh() {
		// Any non-zero flag counts as work in progress; setRefreshing runs only if the spinner is
		// not already showing, and the hint is hidden along with it.
		if (app.getFlags() != 0) {
			if (pullToRefreshLayout != null && !pullToRefreshLayout.isRefreshing()) {
				pullToRefreshLayout.setRefreshing(true);
                if (pullHintView != null) {
                    pullHintView.setVisibility(View.GONE);
                }
			}
		} else {
            if (pullToRefreshLayout != null && pullToRefreshLayout.isRefreshing()) {
                pullToRefreshLayout.setRefreshComplete();
            }
            if (pullHintView != null) {
                pullHintView.setVisibility(View.VISIBLE);
            }
        }
	}

	protected void initPullToRefresh(View contentView) {
		app = (App) getActivity().getApplication();

		// Layouts without ptr_layout get no pull behaviour, but the hint view is still looked up.
		pullToRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.ptr_layout);
		if (pullToRefreshLayout != null) {
			// this fragment is the refresh listener
			PullToRefreshAttacher.create(getActivity())
                    .clearTargets()
					.setOnRefreshListener(this)
                    .setOptions(PullToRefreshOptions.create().setMode(PullToRefreshOptions.MODE_PULL_FROM_TOP).scrollDistance(0.3f).build())
					.attachTo(pullToRefreshLayout);
		}
		pullHintView = (TextView) contentView.findViewById(R.id.textPullToUpdate);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's mChildFragmentManager field to null; if the field is missing
		// or cannot be set, detaching throws a RuntimeException.
		try {
			// clear the support Fragment's private field "mChildFragmentManager" by reflection
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

    @Override
    public void onRefreshStarted(View view) {
        if (pullHintView != null) {
            pullHintView.setVisibility(View.GONE);
        }
        App.getTracker().send(MapBuilder.createEvent("ui_action", "pull", "pull_to_update", null).build());
        // Both pulls and direct calls end in App.sendCarwingsUpdate.
        this.refreshData();
    }

    public void refreshData() {
        if (app == null)
            app = (App)getActivity().getApplication();

        app.sendCarwingsUpdate();
    }

    public void startClimate() {
        if (app == null)
            app = (App)getActivity().getApplication();

        app.sendCarwingsAcOn();
    }

    public void stopClimate() {
        if (app == null)
            app = (App)getActivity().getApplication();

        app.sendCarwingsAcOff();
    }

    public void startCharging() {
        if (app == null)
            app = (App)getActivity().getApplication();

        app.sendCarwingsCharge();
    }
}

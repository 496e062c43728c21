/*
 * Builds the main screen: a ViewPager fed by MainPagerAdapter, with one action-bar tab per
 * TAB_NAMES entry, and both TabListener and PageChangeListener receive this activity. Each
 * instance registers itself with App while it lives, starts billing setup, and opens the page
 * named by the intent's TAB extra. It also holds startTime and endTime, the Calendars the picker
 * dialogs start from, and the actions the pages call: sign-in, map, route planner, purchases and a
 * Drive check.
 */
package no.calnenix.leafmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

import java.util.Calendar;

import no.calnenix.leafmanager.util.BillingHelper;
import no.calnenix.leafmanager.util.DateDialog;
import no.calnenix.leafmanager.util.QueryInventoryFinishedListener;
import no.calnenix.leafmanager.util.TimeDialog;
import unnamed.ApiClient;
import unnamed.RemoteControlClient;

/**
 * The start: five pages (Home, Charge, Climate, Pro, Settings) in a pager with action-bar tabs.
 * The "TAB" extra ("Home" or "Settings") picks the page to show.
 */
public class MainActivity extends ActionBarActivity {
	private static final String[] TAB_NAMES = { "Home", "Charge", "Climate", "Pro", "Settings" };

	App app;
	ViewPager pager;
	MainPagerAdapter pagerAdapter;
	Calendar startTime = Calendar.getInstance();
	Calendar endTime = Calendar.getInstance();
	BillingHelper billingHelper;
	QueryInventoryFinishedListener billingListener;
	boolean showAds = true;
	boolean hideAds = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();

		pager = new ViewPager(this);
		// A pager built in code has no id; generateViewId returns one that cannot clash with
		// resource ids.
		pager.setId(View.generateViewId());
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new PageChangeListener(this));
		setContentView(pager);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		TabListener tabListener = new TabListener(this);
		for (String name : TAB_NAMES)
			actionBar.addTab(actionBar.newTab().setText(name).setTabListener(tabListener));

		// Registered before billing setup and showTab, so code that reaches the activity through
		// App finds it from here on; onDestroy undoes it.
		app.setMainActivity(this);
		billingHelper = new BillingHelper(this);
		billingListener = new InventoryListener(this);
		// The setup result is posted to the main thread, so BillingSetupListener runs only after
		// onCreate has returned.
		billingHelper.startSetup(new BillingSetupListener(this));

		showTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that started
		// the activity.
		setIntent(intent);
		showTab(intent);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if App still points here; a newer instance may already have registered
		// itself, and clearing it would cut that one off.
		if (app.getMainActivity() == this)
			app.setMainActivity(null);
		super.onDestroy();
	}

	private void showTab(Intent intent) {
		String tab = intent.getStringExtra("TAB");
		if ("Home".equals(tab))
			showPage(0);
		else if ("Settings".equals(tab))
			showPage(4);
	}

	/**
	 * Refreshes every page: notifyDataSetChanged makes MainPagerAdapter refresh each one.
	 */
	public void refreshAds() {
		pagerAdapter.notifyDataSetChanged();
	}

	public void showPage(int position) {
		pager.setCurrentItem(position);
	}

	/**
	 * 0 and 2 pick the time of startTime and endTime, 1 and 3 their dates.
	 */
	public void showPickerDialog(int id) {
		// Read on each call, so the time dialogs follow the device's current 12/24-hour setting.
		boolean is24Hour = DateFormat.is24HourFormat(this);
		switch (id) {
		case 0:
			new TimeDialog(this, new StartTimeSetListener(this), startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), is24Hour).show();
			break;
		case 1:
			// Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
			new DateDialog(this, new StartDateSetListener(this), startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case 2:
			new TimeDialog(this, new EndTimeSetListener(this), endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), is24Hour).show();
			break;
		case 3:
			new DateDialog(this, new EndDateSetListener(this), endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH)).show();
			break;
		}
	}

	/**
	 * Signs in on the caller's thread with the stored credentials, as the request services do.
	 */
	public void loginCarwings() {
		// A new client is built on every call and replaces the one stored in App, even when no
		// login follows.
		ApiClient apiClient = new ApiClient(app.getLocationId());
		apiClient.setDebug(false);
		RemoteControlClient client = new RemoteControlClient(apiClient, app.getStoredDeviceId(), app);
		app.setRemoteControlClient(client);
		if (app.isNeedsLogin())
			client.login(app.getUsername(), app.getPassword());
	}

	public void openMap() {
		LocationFix stop = app.getStopLocation();
		// The coordinates, joined as e.g. "1.5,2.25", serve both as the geo: position and as its
		// query, so a map app centres on that point.
		String position = stop.getLatitude() + "," + stop.getLongitude();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position)));
	}

	public void openAlerts() {
		startActivity(new Intent(this, AlertActivity.class));
	}

	/**
	 * Flag 1 marks a browser run as in progress; RoutePlannerTask clears it.
	 */
	public void loadData(boolean openBrowser, boolean useMobileSite) {
		if (openBrowser)
			app.addFlag(1);
		// The task runs whether or not a browser opens; the flag is set before execute so it is
		// already in place when the task starts.
		new RoutePlannerTask(this, openBrowser, useMobileSite).execute();
	}

	public void buyNoAds() {
		// If setup did not succeed, BillingHelper reports billing unavailable to the listener with
		// a null Purchase instead of buying.
		billingHelper.launchPurchaseFlow("no_adds", new PurchaseFinishedListener(this));
	}

	public void buyLeafWidget() {
		billingHelper.launchPurchaseFlow("leaf_widget", new PurchaseFinishedListener(this));
	}

	/**
	 * Checks that Drive can be reached; GoogleDriveService connects again for every line.
	 */
	public void connectDrive() {
		final GoogleApiClient client = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE).build();
		client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				// Connecting is only a check, so a successful client is dropped at once.
				client.disconnect();
			}

			@Override
			public void onConnectionSuspended(int cause) {
			}
		});
		client.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				showMessage("Google Drive connection failed: " + result);
			}
		});
		client.connect();
	}

	public void onSetupDone() {
		showPage(0);
	}

	public void logError(String message) {
		// Logged under the tag LeafManager and also shown as a long toast, which needs a thread
		// with a Looper, such as the main thread.
		Log.e("LeafManager", message);
		showMessage(message);
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}

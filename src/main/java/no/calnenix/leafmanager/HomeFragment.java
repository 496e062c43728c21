/*
 * Shows the stored vehicle state on the home page: battery bars, charge and climate text, ranges,
 * a status line and a parked-time counter, plus buttons for update, route planner and the parked
 * location. refresh() reads everything from the app's AccountStore and App state and rewrites
 * every view. It runs from onViewCreated, from onResume and whenever MainPagerAdapter re-evaluates
 * page positions. The view fields are only assigned in onCreateView, so refresh relies on the view
 * existing. The chronometerRunning flag is shared by onResume, onPause and refresh so the counter
 * is never started while running or stopped while stopped.
 */
package no.calnenix.leafmanager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Date;

import no.calnenix.leafmanager.util.TimeView;

import unnamed.AccountStore;

public class HomeFragment extends TrackedFragment implements Refreshable {

	/**
	 * Static handle to the most recently created instance; onCreate overwrites it and nothing here
	 * clears it.
	 */
	public static HomeFragment instance = null;

	TextView textLastUpdated;
	TextView textBatteryStatus;
	TextView textChargeStatus;
	TextView textMainStatus;
	TextView textAcStatus;
	TextView rangeAcOnText;
	TextView rangeAcOffText;
	TextView textStateOfCharge;
	TextView textChronometer;
	TextView textStopAddress;
	EditText editLongStatus;
	RadioButton selectMobile;
	RadioButton selectPc;
	Button buttonUpdate;
	Button buttonRoutePlanner;
	Button buttonShowParked;
	TimeView chronometerView;
	/**
	 * Reset in onCreateView because a fresh TimeView is inflated there and is not yet counting.
	 */
	boolean chronometerRunning = false;
	/**
	 * Twelve bar views, index 0 being bar 1; filled by onCreateView and painted by refresh.
	 */
	TextView[] socBars = new TextView[12];
	/**
	 * Index 0 is the empty bar and index n (1 to 12) the lit drawable for bar n, so 13 entries and
	 * bar n always uses either 0 or n.
	 */
	int[] batteryDrawables = new int[] { R.drawable.empty, R.drawable.filled1, R.drawable.filled2, R.drawable.filled3, R.drawable.filled4, R.drawable.filled5, R.drawable.filled6, R.drawable.filled7, R.drawable.filled8, R.drawable.filled9, R.drawable.filled10, R.drawable.filled11, R.drawable.filled12 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this fragment through the static field before any view exists.
		instance = this;
		app = (App) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.home_layout, container, false);
		selectMobile = (RadioButton) result.findViewById(R.id.select_mobile);
		selectPc = (RadioButton) result.findViewById(R.id.select_pc);
		socBars[0] = (TextView) result.findViewById(R.id.TextViewSOC01);
		socBars[1] = (TextView) result.findViewById(R.id.TextViewSOC02);
		socBars[2] = (TextView) result.findViewById(R.id.TextViewSOC03);
		socBars[3] = (TextView) result.findViewById(R.id.TextViewSOC04);
		socBars[4] = (TextView) result.findViewById(R.id.TextViewSOC05);
		socBars[5] = (TextView) result.findViewById(R.id.TextViewSOC06);
		socBars[6] = (TextView) result.findViewById(R.id.TextViewSOC07);
		socBars[7] = (TextView) result.findViewById(R.id.TextViewSOC08);
		socBars[8] = (TextView) result.findViewById(R.id.TextViewSOC09);
		socBars[9] = (TextView) result.findViewById(R.id.TextViewSOC10);
		socBars[10] = (TextView) result.findViewById(R.id.TextViewSOC11);
		socBars[11] = (TextView) result.findViewById(R.id.TextViewSOC12);
		buttonUpdate = (Button) result.findViewById(R.id.buttonUpdate);
		buttonRoutePlanner = (Button) result.findViewById(R.id.buttonRoutePlanner);
		buttonShowParked = (Button) result.findViewById(R.id.buttonShowParked);
		textStopAddress = (TextView) result.findViewById(R.id.textStopAddress);
		textLastUpdated = (TextView) result.findViewById(R.id.textLastUpdated);
		textBatteryStatus = (TextView) result.findViewById(R.id.textBatteryStatus);
		textChargeStatus = (TextView) result.findViewById(R.id.textChargeStatus);
		textMainStatus = (TextView) result.findViewById(R.id.textMainStatus);
		textAcStatus = (TextView) result.findViewById(R.id.textAcStatus);
		textChronometer = (TextView) result.findViewById(R.id.textChronometer);
		rangeAcOnText = (TextView) result.findViewById(R.id.rangeACOn);
		rangeAcOffText = (TextView) result.findViewById(R.id.rangeACOff);
		textStateOfCharge = (TextView) result.findViewById(R.id.txtSOC);
		editLongStatus = (EditText) result.findViewById(R.id.editLongStatus);
		chronometerView = (TimeView) result.findViewById(R.id.chronometer);
		chronometerRunning = false;
		// Uses the inherited pull-to-refresh setup, which needs the inflated root view.
		initPullToRefresh(result);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the parked-time counter that onPause stopped, but only for widget owners.
		if (app.hasWidget() && !chronometerRunning) {
			chronometerView.start();
			chronometerRunning = true;
		}
		// Re-reads stored data so anything changed while paused is shown.
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (chronometerRunning) {
			chronometerView.stop();
			chronometerRunning = false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are bound before the first refresh; refresh only enables or hides these
		// buttons and never binds them.
		setupClickListeners();
		refresh();
	}

	private void setupClickListeners() {
		buttonUpdate.setOnClickListener(new UpdateClickListener(this));
		buttonRoutePlanner.setOnClickListener(new RoutePlannerClickListener(this));
		bindShowParkedListener();
	}

	/**
	 * Public so the show-parked button can be bound later; without the widget purchase the button
	 * gets no listener at all.
	 */
	public void bindShowParkedListener() {
		if (app.hasWidget()) {
			buttonShowParked.setOnClickListener(new ShowParkedClickListener(this));
		}
	}

	@Override
	public void refresh() {
		// app is normally set in onCreate; if still null it is taken from the attached activity,
		// and with neither the whole update is skipped.
		if (app == null) {
			if (getActivity() != null) {
				app = (App) getActivity().getApplication();
			}
		}
		if (app != null) {
			super.refresh();
			AccountStore store = app.getAccountStore();
			Date lastUpdated = store.getUpdated(app);
			int charge = store.getBatteryRemaining(app);
			int ahr = store.getBatteryCapacity(app);
			// Raising the capacity to at least 12 keeps the fallback percentage below from
			// dividing by zero; a stored 0 or -1 becomes 12.
			if (ahr < 12) {
				ahr = 12;
			}
			// For example 9 remaining of 12 gives "9/12"; the text is cleared below when charge is
			// negative.
			String batteryStatus = String.format("%d/%d", charge, ahr);
			String chargeStatus = store.getStatusText(app);
			String acStatus;
			// AC times older than 12 hours are not shown
			if (store.isAcOn(app)) {
				Date acStarted = store.getAcOnDate(app);
				// 43200000 ms is 12 hours; a missing start date also falls back to the plain off
				// text.
				if (acStarted != null && (System.currentTimeMillis() - acStarted.getTime()) < 43200000) {
					acStatus = app.getString(R.string.ac_started_at) + app.formatDateTimeOption(acStarted, false);
				} else {
					acStatus = app.getString(R.string.ac_status_off);
				}
			} else {
				Date acStopped = store.getAcOffDate(app);
				if (acStopped != null && (System.currentTimeMillis() - acStopped.getTime()) < 43200000) {
					acStatus = app.getString(R.string.ac_status_off) + ". " + app.getString(R.string.ac_stopped_at) + app.formatDateTimeOption(acStopped, false);
				} else {
					acStatus = app.getString(R.string.ac_status_off);
				}
			}
			int rangeAcOn = store.getCruisingRangeAcOn(app);
			int rangeAcOff = store.getCruisingRangeAcOff(app);

			// A zero timestamp counts as never updated and clears the label.
			if (lastUpdated != null && lastUpdated.getTime() != 0) {
				String formatted = app.formatDateTime(lastUpdated);
				textLastUpdated.setText(app.getString(R.string.last_updated) + formatted);
			} else {
				textLastUpdated.setText("");
			}
			if (charge < 0) {
				textBatteryStatus.setText("");
			} else {
				textBatteryStatus.setText(batteryStatus);
			}
			textChargeStatus.setText(chargeStatus);
			textAcStatus.setText(acStatus);
			// Prefers the store's display string, then the raw value with a percent sign; if both
			// are null the estimate from the bar count is used further down.
			String soc = store.getSocDisplay(app);
			if (soc == null) {
				soc = store.getSocValue(app);
				if (soc != null) {
					soc = soc + "%";
				}
			}
			if (soc != null) {
				// With a stored percentage the remaining count is divided by 20 to get a bar
				// count, e.g. 150 becomes 7; without one the count is used as bars directly.
				charge = charge / 20;
				textStateOfCharge.setText(soc);
			}
			// Clamping to 0..12 keeps the drawable index below inside the 13-entry array.
			if (charge < 0) {
				charge = 0;
			}
			if (charge > 12) {
				charge = 12;
			}

			for (int counter = 0; counter < 12; counter++) {
				int bat = counter + 1;
				// Bar n (counter + 1) is lit with drawable n only when charge is at least n;
				// charge 7 lights bars 1 to 7 and leaves 8 to 12 empty.
				if (charge < bat) {
					bat = 0;
				}

				// setBackground exists only from API 16 (Jelly Bean); older devices need
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					socBars[counter].setBackgroundDrawable(app.getResources().getDrawable(batteryDrawables[bat]));
				} else {
					socBars[counter].setBackground(app.getResources().getDrawable(batteryDrawables[bat]));
				}
			}
			if (soc != null) {
				textStateOfCharge.setText(soc);
			} else {
				// Estimate from the clamped bar count with integer division: charge 9 and ahr 12
				// give "~ 75%", a negative charge gives "~ 0%".
				soc = "~ " + (charge * 100) / ahr + "%";
				textStateOfCharge.setText(soc);
			}

			String unit = "km";
			if (!app.isMetric()) {
				// Converts kilometres to miles before rounding, so the rounding below applies to
				// the displayed unit.
				rangeAcOn = (int) (rangeAcOn * 0.621371);
				rangeAcOff = (int) (rangeAcOff * 0.621371);
				unit = "mi";
			}
			// round to whole units
			rangeAcOn += 500;
			// Ranges are held in thousandths of the unit and +500 rounds half up: 84600 gives 85
			// km, or 52567 after mile conversion gives 53 mi.
			rangeAcOn = rangeAcOn / 1000;
			rangeAcOff += 500;
			rangeAcOff = rangeAcOff / 1000;
			rangeAcOnText.setText(app.getString(R.string.AC_on) + ": " + rangeAcOn + unit);
			rangeAcOffText.setText(app.getString(R.string.AC_off) + ": " + rangeAcOff + unit);

			// With flag 1 set the pending-update code picks a progress message and locks the
			// controls; -1 shows the stored last status with idle controls.
			if (app.hasFlag(1)) {
				switch (app.getPendingUpdates()) {
				case -1:
					showStatusText(app.getLastStatus());
					setIdleControls();
					break;
				case 1:
					showStatusResource(R.string.logging_in);
					setBusyControls();
					break;
				case 2:
					showStatusResource(R.string.reading_data);
					setBusyControls();
					break;
				case 3:
					showStatusResource(R.string.updating);
					setBusyControls();
					break;
				// Codes 4 and 20 share the reading-data message.
				case 4:
				case 20:
					showStatusResource(R.string.reading_data);
					setBusyControls();
					break;
				// Any other code, including 0, leaves the controls idle with an empty status.
				default:
					showStatusText("");
					setIdleControls();
				}
			} else {
				// Without flag 1 the controls stay idle whatever the code is; only -1 shows the
				// last status.
				if (app.getPendingUpdates() == -1) {
					showStatusText(app.getLastStatus());
				} else {
					showStatusText("");
				}
				setIdleControls();
			}

			// A stop time of -1 or less hides the counter; otherwise widget owners see it counting
			// from that base.
			long base = app.getStopTime();
			if (app.hasWidget() && base > -1) {
				chronometerView.setBase(base);
				chronometerView.setVisibility(View.VISIBLE);
				textChronometer.setVisibility(View.VISIBLE);
				if (!chronometerRunning) {
					chronometerView.start();
					chronometerRunning = true;
				}
			} else {
				chronometerView.setVisibility(View.INVISIBLE);
				textChronometer.setVisibility(View.INVISIBLE);
				if (chronometerRunning) {
					chronometerView.stop();
					chronometerRunning = false;
				}
			}

			// The stop address text is always set but only visible to widget owners.
			textStopAddress.setText(app.getStopAddress());
			textStopAddress.setVisibility(app.hasWidget() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Does nothing when no parked location is stored.
	 */
	public void onShowParkedClicked() {
		if (app.getStopLocation() != null) {
			app.getMainActivity().openMap();
		}
	}

	public void onRoutePlannerClicked() {
		openRoutePlanner(true, selectMobile.isChecked());
	}

	/**
	 * Fetches app lazily like refresh, then hands both flags to MainActivity.loadData; nothing
	 * happens when the app has no main activity.
	 */
	@SuppressLint("NewApi")
	public void openRoutePlanner(boolean openBrowser, boolean useMobileSite) {
		if (app == null) {
			app = (App) getActivity().getApplication();
		}
		MainActivity mainActivity = app.getMainActivity();
		if (mainActivity != null) {
			mainActivity.loadData(openBrowser, useMobileSite);
		}
	}

	/**
	 * Idle: update is enabled; route planner and the mobile/PC choice appear only when the store
	 * enables the planner; show-parked needs both the widget and a stored location.
	 */
	private void setIdleControls() {
		buttonUpdate.setEnabled(true);
		boolean routePlanner = app.getAccountStore().isRoutePlannerEnabled(app);
		boolean canShowParked = app.getStopLocation() != null;
		buttonRoutePlanner.setEnabled(routePlanner);
		buttonRoutePlanner.setVisibility(routePlanner ? View.VISIBLE : View.INVISIBLE);
		boolean hasWidget = app.hasWidget();
		buttonShowParked.setEnabled(hasWidget && canShowParked);
		buttonShowParked.setVisibility(hasWidget && canShowParked ? View.VISIBLE : View.INVISIBLE);
		selectMobile.setEnabled(routePlanner);
		selectMobile.setVisibility(routePlanner ? View.VISIBLE : View.INVISIBLE);
		selectPc.setEnabled(routePlanner);
		selectPc.setVisibility(routePlanner ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Busy: update is disabled, route planner and the site choice are disabled and hidden, and
	 * show-parked keeps the same widget-and-location rule as when idle.
	 */
	private void setBusyControls() {
		boolean canShowParked = app.getStopLocation() != null;
		buttonUpdate.setEnabled(false);
		buttonRoutePlanner.setEnabled(false);
		app.getAccountStore().isRoutePlannerEnabled(app);
		buttonRoutePlanner.setVisibility(View.INVISIBLE);
		selectMobile.setEnabled(false);
		selectMobile.setVisibility(View.INVISIBLE);
		selectPc.setEnabled(false);
		selectPc.setVisibility(View.INVISIBLE);
		boolean hasWidget = app.hasWidget();
		buttonShowParked.setEnabled(hasWidget && canShowParked);
		buttonShowParked.setVisibility(!hasWidget || !canShowParked ? View.INVISIBLE : View.VISIBLE);
	}

	private void showStatusResource(int id) {
		showStatusText(app.getString(id));
	}

	/**
	 * Text containing a newline goes to the multi-line edit field and hides the single-line label,
	 * otherwise the reverse, so exactly one of the two is visible.
	 */
	private void showStatusText(String status) {
		if (status.contains("\n")) {
			textMainStatus.setVisibility(View.GONE);
			editLongStatus.setVisibility(View.VISIBLE);
			editLongStatus.setText(status);
		} else {
			textMainStatus.setVisibility(View.VISIBLE);
			editLongStatus.setVisibility(View.GONE);
			textMainStatus.setText(status);
		}
	}

}

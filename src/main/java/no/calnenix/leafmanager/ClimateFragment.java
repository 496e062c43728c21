/*
 * Shows the A/C state and the scheduled climate timer, and starts requests to set or remove that
 * timer. As on the charge screen, onCreateView finds the views, onViewCreated binds the listeners
 * and refresh rebuilds texts and button states; here the timer date comes from the AccountStore,
 * not from preferences. refresh reads flag bits 2, 4, 8 and 16 and the last error code on App to
 * choose what to show. scheduleAcTimer and removeAcTimer raise flag 8 or 16, disable every button
 * and start ScheduleAcTimerTask or RemoveAcTimerTask, which report back through showStatus,
 * enableButtons and refreshMenu.
 */
package no.calnenix.leafmanager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.Date;

import unnamed.AccountStore;

public class ClimateFragment extends TrackedFragment implements Refreshable {
    /**
     * Each onCreate overwrites this, so it refers to the most recently created fragment.
     */
    public static ClimateFragment instance;

    /**
     * The time that scheduleAcTimer sends; replaced through setTimerTime.
     */
    Calendar calendar = Calendar.getInstance();
    Button scheduleTimerButton;
    Button unscheduleTimerButton;
    Button acOnButton;
    Button acOffButton;
    TextView acStatusView;
    TextView currentTimerView;
	TextView mainStatusView;
	EditText longStatusView;
	/**
	 * refresh reads this without a null check, but enableButtons accepts null and then keeps the
	 * remove button disabled.
	 */
	AccountStore carStatus = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        app = (App)getActivity().getApplication();
        carStatus = app.getAccountStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.climate_layout, container, false);
        scheduleTimerButton = (Button)view.findViewById(R.id.buttonScheduleACTimer);
        unscheduleTimerButton = (Button)view.findViewById(R.id.buttonUnScheduleACTimer);
        acOnButton = (Button)view.findViewById(R.id.buttonAcOn);
        acOffButton = (Button)view.findViewById(R.id.buttonAcOff);
        acStatusView = (TextView)view.findViewById(R.id.textAcStatus);
        currentTimerView = (TextView)view.findViewById(R.id.textCurrentTimer);
        mainStatusView = (TextView)view.findViewById(R.id.textMainStatus);
        longStatusView = (EditText)view.findViewById(R.id.editLongStatus);
        initPullToRefresh(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set up the buttons
        super.onViewCreated(view, savedInstanceState);
        bindButtons();
        refresh();
    }

    private void bindButtons() {
        scheduleTimerButton.setOnClickListener(new ClimateScheduleClickListener(this));
        unscheduleTimerButton.setOnClickListener(new ClimateRemoveClickListener(this));
        acOnButton.setOnClickListener(new ClimateOnClickListener(this));
        acOffButton.setOnClickListener(new ClimateOffClickListener(this));
    }

    @Override
    public void refresh() {
        // Same guard as on the charge screen: with no app and no activity, nothing is updated.
        if (app == null && getActivity() != null)
            app = (App)getActivity().getApplication();
        if (app == null) return;
        super.refresh();
        // Display the current timer
        if (carStatus.getExecuteDate(app) == null) {
            currentTimerView.setText("");
        }
        else {
            Date currentSetTime = carStatus.getExecuteDate(app);
            currentTimerView.setText(app.formatDateTime(currentSetTime));
        }
        // Display the current A/C status
        if (carStatus.isAcOn(app)) {
            // The start time is shown only when the on-date is less than 12 hours old, that is 12
            // × 60 × 60 × 1000 = 43200000 ms; a date from 13 hours ago fails this test.
            Date acLastChanged = carStatus.getAcOnDate(app);
            // If the A/C was turned on within the last 12 hours, display the start time
            if (acLastChanged != null && System.currentTimeMillis() - acLastChanged.getTime() < 43200000L)
                acStatusView.setText(app.getString(R.string.ac_started_at) + app.formatDateTimeOption(acLastChanged, false));
            else
                acStatusView.setText(app.getString(R.string.ac_status_off));
        } else {
            // The stop time is added only when it passes the same 12-hour test; a null date takes
            // the plain off branch.
            Date acLastChanged = carStatus.getAcOffDate(app);
            // If the A/C was turned off within the last 12 hours, display the last-changed status
            if (acLastChanged != null && System.currentTimeMillis() - acLastChanged.getTime() < 43200000L)
                acStatusView.setText(app.getString(R.string.ac_status_off) + ". " + app.getString(R.string.ac_stopped_at)
                        + app.formatDateTimeOption(acLastChanged, false));
            else {
                acStatusView.setText(R.string.ac_status_off);
            }
        }
        // 30 is 2 + 4 + 8 + 16, the four bits that case 2 tells apart; the code checked here comes
        // from getLastErrorCode, not the charge screen's status code.
        if (app.hasFlag(30)) {
            // There is a task running - the status code tells us what action is on
            // going, so choose a message string to display.
            switch (app.getLastErrorCode()) {
                // Code -1 is set by the timer tasks on failure; the error stays on screen and the
                // buttons come back.
                case -1:
                    showStatus(app.getLastError());
                    enableButtons();
                    break;
                case 1:
                    // logging in to CW
                    showStatusRes(R.string.logging_in);
                    disableButtons();
                    break;
                // Code 3 keeps every button disabled, like the login code.
                case 3:
                    // Retrieving status after an action was successful
                    showStatusRes(R.string.reading_data);
                    disableButtons();
                    break;
                // The bits are tested in the order 2, 4, 8, 16, so the first set bit picks the
                // text; if none is set, the previous text stays and the buttons are still
                // disabled.
                case 2:
                    // Starting or stopping A/C, or setting or removing timer
                    if (app.hasFlag(2))
                        showStatusRes(R.string.starting_ac);
                    else if (app.hasFlag(4))
                        showStatusRes(R.string.stopping_ac);
                    else if (app.hasFlag(8))
                        showStatusRes(R.string.setting_ac_timer);
                    else if (app.hasFlag(16))
                        showStatusRes(R.string.removing_ac_timer);
                    disableButtons();
                    break;
                // Other codes, including the 0 set after a successful request, clear the text and
                // enable the buttons.
                default:
                    showStatus("");
                    enableButtons();
                    break;
            }
        } else {
            // No task running - show the last error, if any
            if (app.getLastErrorCode() == -1)
                showStatus(app.getLastError());
            else
                showStatus("");
            // enableButtons still keeps the remove button off when no timer date is stored.
            enableButtons();
        }
    }

    /**
     * Passes picker id 2; getActivity() is cast without a null check, so this needs the fragment
     * attached to a MainActivity.
     */
    public void showTimePicker() {
        MainActivity a = (MainActivity)getActivity();
        a.showPickerDialog(2);
    }

    /**
     * Stores the chosen time and sends the request at once.
     */
    public void setTimerTime(Calendar newCalendar) {
        calendar = newCalendar;
        scheduleAcTimer();
    }

    /**
     * Sends the analytics event and opens picker id 3; the same attachment rule as in
     * showTimePicker applies.
     */
    protected void openTimerPicker() {
        App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "climate_timer_start", null).build());
        MainActivity a = (MainActivity)getActivity();
        a.showPickerDialog(3);
    }

	/**
	 * getTime returns a new Date, so later changes to calendar do not change this request; flag 8
	 * marks the request as running until ScheduleAcTimerTask calls toggleFlag(8).
	 */
	protected void scheduleAcTimer() {
        Date time = calendar.getTime();
        showStatusRes(R.string.setting_ac_timer);
        disableButtons();

		app.addFlag(8);
        refreshMenu();
        AsyncTask<Void, Void, String> scheduleAcTimerTask = new ScheduleAcTimerTask(this, time);
        // The thread pool lets this run alongside other AsyncTasks from Honeycomb on, where
        // execute() would run tasks one after another.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            scheduleAcTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            scheduleAcTimerTask.execute();
        }
	}
	
	/**
	 * Flag 16 marks the remove request as running until RemoveAcTimerTask calls toggleFlag(16) on
	 * either outcome; unlike scheduling, the analytics event is sent here at the press.
	 */
	protected void removeAcTimer() {
        App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "remove_climate_timer", null).build());
        showStatusRes(R.string.removing_ac_timer);
        disableButtons();

		app.addFlag(16);
        refreshMenu();
        AsyncTask<Void, Void, String> removeAcTimerTask = new RemoveAcTimerTask(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            removeAcTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            removeAcTimerTask.execute();
        }
	}
	
	/**
	 * The remove button is enabled only when the AccountStore reports an execute date, so with no
	 * stored timer there is nothing to cancel.
	 */
	final void enableButtons() {
		scheduleTimerButton.setEnabled(true);
		if (carStatus == null)
			unscheduleTimerButton.setEnabled(false);
		else
			unscheduleTimerButton.setEnabled(carStatus.getExecuteDate(app) != null);
		acOnButton.setEnabled(true);
		acOffButton.setEnabled(true);
	}

	private void disableButtons() {
		scheduleTimerButton.setEnabled(false);
		unscheduleTimerButton.setEnabled(false);
		acOnButton.setEnabled(false);
		acOffButton.setEnabled(false);
	}
	
	/**
	 * Unlike the charge screen, there is no attachment check; only app needs to be set.
	 */
	private void showStatusRes(int resId) {
		showStatus(app.getString(resId));
	}

	/**
	 * A message with a line break goes to the multi-line EditText, otherwise to the one-line view,
	 * and the other view is hidden.
	 */
	void showStatus(String message) {
		if (message.contains("\n")) {
			mainStatusView.setVisibility(View.GONE);
			longStatusView.setVisibility(View.VISIBLE);
			longStatusView.setText(message);
		} else {
			mainStatusView.setVisibility(View.VISIBLE);
			longStatusView.setVisibility(View.GONE);
			mainStatusView.setText(message);
		}
	}

    /**
     * Reaches the activity through App rather than getActivity(), and is skipped when App holds
     * none.
     */
    final void refreshMenu() {
        MainActivity a = app.getMainActivity();
        if (a != null)
            a.refreshAds();
    }
}

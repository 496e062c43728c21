/*
 * Shows the charging status and the pending charge timer, and starts charge timer requests.
 * onCreateView finds the views, onViewCreated binds the buttons, and refresh then rebuilds the
 * texts and button states from flags and status codes held on App; flag bits 32 and 64 (together
 * 96) mark a running charge task. scheduleChargeTimer raises flag 64, disables the buttons and
 * gives the calendar's time to SetChargeTimerTask. On success that task stores the UTC time under
 * the preference key "executecharge", which refresh reads back.
 */
package no.calnenix.leafmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import unnamed.AccountStore;

/*
** Charge Controls & Timer view
*/
@SuppressLint("SimpleDateFormat")
public class ChargeFragment extends TrackedFragment implements Refreshable {
	/**
	 * Each onCreate overwrites this, so it refers to the most recently created fragment; nothing
	 * here clears it.
	 */
	public static ChargeFragment instance;

    /**
     * The time that scheduleChargeTimer sends; it starts as the moment of construction and is
     * replaced through setTimerTime.
     */
    Calendar calendar = Calendar.getInstance();
    Button scheduleTimerButton;
    Button chargingOnButton;
    TextView chargeStatusView;
    TextView currentTimerView;
	TextView mainStatusView;
	EditText longStatusView;
	/**
	 * Set from App in onCreate; refresh uses it without a null check, so refresh relies on
	 * onCreate having run first.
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
		View view = inflater.inflate(R.layout.charge_layout, container, false);
        scheduleTimerButton = (Button)view.findViewById(R.id.buttonScheduleChargingTimer);
        chargingOnButton = (Button)view.findViewById(R.id.buttonChargingOn);
        chargeStatusView = (TextView)view.findViewById(R.id.textChargeStatus);
        currentTimerView = (TextView)view.findViewById(R.id.textCurrentTimer);
        mainStatusView = (TextView)view.findViewById(R.id.textMainStatus);
        longStatusView = (EditText)view.findViewById(R.id.editLongStatus);
        initPullToRefresh(view);
		return view;
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public void refresh() {
		// app is fetched again if refresh runs before it was set; with no app and no activity,
		// refresh returns without touching any view.
		if (app == null && getActivity() != null)
			app = (App)getActivity().getApplication();
		if (app == null) return;
		super.refresh();
        chargeStatusView.setText(carStatus.getStatusText(app));
        // Display the current timer
        if (getActivity() != null) {
            SharedPreferences settings = getActivity().getPreferences(Activity.MODE_PRIVATE);
            // Written by SetChargeTimerTask only after a successful request; null means no timer
            // has been stored in this activity's preferences.
            String currentSetTimeStr = settings.getString("executecharge", null);
            // The stored string ends in a Z after the seconds, but parse(String) stops once the
            // pattern is matched and ignores the extra character, so the writing pattern also
            // reads it back. For example, a stored 17:30:00Z is read as 17:30 UTC and shown in
            // local time by formatDateTime.
            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdfIn.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            if (currentSetTimeStr == null) {
                currentTimerView.setText("");
            } else {
                Date currentSetTime;
                try {
                    currentSetTime = sdfIn.parse(currentSetTimeStr);
                } catch (ParseException e) {
                    // A stored value that does not match the pattern ends refresh with an
                    // unchecked exception.
                    throw new RuntimeException(e);
                }
                // Only a time still in the future is shown; a time equal to now counts as passed.
                if (new Date().before(currentSetTime)) {
                    currentTimerView.setText(app.formatDateTime(currentSetTime));
                } else {
                    // Timer has passed, no longer display it
                    currentTimerView.setText("");
                }
            }
        }
		// Show the status of any running task
		if (app.hasFlag(96)) {
			// There is a task running - the status code tells us what action is on
			// going, so choose a message string to display
			switch (app.getLastStatusCode()) {
				// Code -1 is what SetChargeTimerTask sets on failure, so the error text stays on
				// screen while the buttons come back.
				case -1:
					showStatus(app.getLastMessage());
					showIdleButtons();
                    break;
				// Code 1 is set by SetChargeTimerTask just before it logs in.
				case 1:
					// logging in to CW
					showStatusRes(R.string.logging_in);
					disableButtons();
					break;
				// Bit 32 selects the start-charging text; without it, the running task is taken to
				// be the timer request flagged with 64.
				case 2:
					// starting charging or setting the charging timer
					if (app.hasFlag(32))
						showStatusRes(R.string.starting_charging);
					else
						showStatusRes(R.string.setting_charging_timer);
					disableButtons();
					break;
				// Any other code, including the 0 left after success, clears the text and enables
				// the buttons even though a flag is set.
				default:
					showStatus("");
					showIdleButtons();
                    break;
			}
		} else {
			// No task running - show the last error, if any
			if (app.getLastStatusCode() == -1)
				showStatus(app.getLastMessage());
			else
				showStatus("");
			// With no flagged task the buttons are always enabled; only code -1 keeps a message
			// visible.
			showIdleButtons();
		}
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set up the buttons
		super.onViewCreated(view, savedInstanceState);
	    // Binding happens on each created view, because onCreateView makes new button objects
	    // every time.
	    bindButtons();
	    refresh();
    }
	
	private void bindButtons() {
		scheduleTimerButton.setOnClickListener(new ChargeTimerClickListener(this));
		chargingOnButton.setOnClickListener(new ChargeOnClickListener(this));
	}
	
    /**
     * Idle state enables both the timer button and the charge-on button.
     */
    final void showIdleButtons() {
		scheduleTimerButton.setEnabled(true);
		chargingOnButton.setEnabled(true);
	}

	/**
	 * Both buttons stay disabled until refresh or SetChargeTimerTask enables them again.
	 */
	private void disableButtons() {
		scheduleTimerButton.setEnabled(false);
		chargingOnButton.setEnabled(false);
	}
	
	/**
	 * When the fragment is detached, the message is dropped instead of shown.
	 */
	private void showStatusRes(int resId) {
		if (getActivity() != null)
			showStatus(app.getString(resId));
	}
	
	/**
	 * A message with a line break goes to the multi-line EditText and hides the one-line view;
	 * otherwise the reverse happens, so exactly one of the two is visible after each call.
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
	 * Passes picker id 0, while openTimerPicker passes 1; nothing happens when App holds no
	 * MainActivity.
	 */
	public void showTimePicker() {
		MainActivity a = app.getMainActivity();
		if (a != null)
			a.showPickerDialog(0);
	}
	
	/**
	 * Replaces the stored calendar and sends the request at once, so every call starts a new
	 * SetChargeTimerTask.
	 */
	public void setTimerTime(Calendar newCalendar) {
		calendar = newCalendar;
		scheduleChargeTimer();
	}
	
	protected void openTimerPicker() {
        App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "charge_timer_start", null).build());
        MainActivity a = app.getMainActivity();
        if (a != null)
            a.showPickerDialog(1);
    }
    
	/**
	 * Flag 64 is raised before the task starts, so a refresh during the request sees a running
	 * task; SetChargeTimerTask calls toggleFlag(64) on both outcomes.
	 */
	protected void scheduleChargeTimer() {
        App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "charge_timer_complete", null).build());

        showStatusRes(R.string.setting_charging_timer);
        disableButtons();

		app.addFlag(64);
        refreshMenu();
        SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdfOutput.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        final Date time = calendar.getTime();
        // Formatted in UTC with a literal Z added; for example, 18:30 local time in a zone one
        // hour ahead of UTC becomes 17:30:00Z. This exact string is what gets stored for refresh.
        final String timeString = sdfOutput.format(time) + "Z";
		AsyncTask<Void, Void, String> scheduleChargeTimerTask = new SetChargeTimerTask(this, time, timeString);
        // From Honeycomb on, execute() runs tasks one after another, so the thread pool lets this
        // request run alongside other AsyncTasks; older versions already run execute() on a pool.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            scheduleChargeTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	scheduleChargeTimerTask.execute();
        }
	}

	/**
	 * Casts the host to MainActivity, so the fragment must be hosted by one; skipped when the
	 * fragment is detached.
	 */
	private void refreshMenu() {
		MainActivity a = (MainActivity)getActivity();
		if (a != null)
			a.refreshAds();
	}
}

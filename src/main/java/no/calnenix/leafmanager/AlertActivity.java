/*
 * Shows the parking alarm settings screen and fills it from values held by the App object. Each
 * stored alarm delay in minutes is split into whole hours and leftover minutes, which position a
 * pair of seek bars and a text label. Listeners built with this activity are attached only after
 * their views are found and set. Last, the screen view is reported to the analytics tracker.
 */
package no.calnenix.leafmanager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class AlertActivity extends Activity {
	SeekBar parkedHoursSeek, parkedMinutesSeek, parkedHoursPluggedSeek, parkedMinutesPluggedSeek;
	CheckBox onParkedCheck, onParkedPluggedCheck, alarmMaxDurationCheck, awayHomeCheck;
	TextView minutesParkedText, minutesParkedPluggedText;
	Button cancelButton, okButton;
	App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_layout);
		// The cast needs the application class to be App, or it throws ClassCastException.
		app = (App) getApplication();
		
		// Limit how long the alarm keeps going
		alarmMaxDurationCheck = (CheckBox) findViewById(R.id.checkBoxAlarmMaxDuration);
		alarmMaxDurationCheck.setChecked(app.isAlarmMaxDuration());		
		
		// Parked for ... minutes
		onParkedCheck = (CheckBox) findViewById(R.id.checkBoxAlarmOnParked);
		onParkedCheck.setChecked(app.isAlarmParked());
		
		parkedHoursSeek = (SeekBar) findViewById(R.id.seekParkedHours);
		// Hours run 0 to 24 and minutes 0 to 59, so a stored value splits into whole hours plus
		// remainder minutes.
		parkedHoursSeek.setMax(24);
		parkedMinutesSeek = (SeekBar) findViewById(R.id.seekParkedMinutes);
		parkedMinutesSeek.setMax(59);		
		minutesParkedText = (TextView) findViewById(R.id.minutesParked);
		
		// For example, 125 stored minutes gives 2 hours and 5 minutes; values of 1500 or more
		// exceed the hour bar's maximum of 24, so that bar is capped.
		long parkedMinutes = app.getAlarmMinutesParked();	
		minutesParkedText.setText(parkedMinutes / 60 
			+ " " + getString(R.string.play_alarm_2) 
			+ " " + parkedMinutes % 60 
			+ " " + getString(R.string.play_alarm_3));
		parkedHoursSeek.setProgress((int) (parkedMinutes / 60));
		parkedMinutesSeek.setProgress((int) (parkedMinutes % 60));
		// Listeners are attached after the starting progress is set, so that setting it does not
		// call them.
		parkedHoursSeek.setOnSeekBarChangeListener(new ParkedHoursSeekListener(this));
		parkedMinutesSeek.setOnSeekBarChangeListener(new ParkedMinutesSeekListener(this));
		
		// Parked while plugged in for ... minutes
		onParkedPluggedCheck = (CheckBox) findViewById(R.id.checkBoxAlarmOnParkedPlugged);
		onParkedPluggedCheck.setChecked(app.isAlarmParkedPlugged());
		
		parkedHoursPluggedSeek = (SeekBar) findViewById(R.id.seekParkedHoursPlugged);
		parkedHoursPluggedSeek.setMax(24);
		// The plugged-in hour and minute bars are usable only when the app is set to update on
		// stop; the checkbox above stays enabled either way.
		parkedHoursPluggedSeek.setEnabled(app.isUpdateOnStop());
		parkedMinutesPluggedSeek = (SeekBar) findViewById(R.id.seekParkedMinutesPlugged);
		parkedMinutesPluggedSeek.setMax(59);
		parkedMinutesPluggedSeek.setEnabled(app.isUpdateOnStop());
		minutesParkedPluggedText = (TextView) findViewById(R.id.minutesParkedPlugged);

		long parkedMinutesPlugged = app.getAlarmMinutesParkedPlugged();
		minutesParkedPluggedText.setText(parkedMinutesPlugged / 60 
				+ " " + getString(R.string.play_alarm_2) 
				+ " " + parkedMinutesPlugged % 60 
				+ " " + getString(R.string.play_alarm_3));
		parkedHoursPluggedSeek.setProgress((int) (parkedMinutesPlugged / 60));
		parkedMinutesPluggedSeek.setProgress((int) (parkedMinutesPlugged % 60));
		parkedHoursPluggedSeek.setOnSeekBarChangeListener(new PluggedHoursSeekListener(this));
		parkedMinutesPluggedSeek.setOnSeekBarChangeListener(new PluggedMinutesSeekListener(this));
		
		// Only while far away from home
		awayHomeCheck = (CheckBox) findViewById(R.id.checkBoxAwayHome);
		awayHomeCheck.setChecked(app.isAlarmParkedAwayHome());
		// The checked state is loaded even when the box is disabled, which happens unless
		// locations are stored and a home location exists.
		awayHomeCheck.setEnabled(app.isStoreLocation() && app.getHomeLocation() != null);
		
		this.cancelButton = (Button) findViewById(R.id.buttonCancel);
		this.cancelButton.setText(android.R.string.no);
		this.cancelButton.setOnClickListener(new AlertCancelClickListener(this));

	    this.okButton = (Button) findViewById(R.id.buttonOK);
	    this.okButton.setText("  " + getString(android.R.string.yes) + "  ");
	    this.okButton.setOnClickListener(new AlertSaveClickListener(this));
	    
	    Tracker tracker = App.getTracker();
	    // The screen name goes into the tracker before sending, so the app view is recorded under
	    // it.
	    tracker.set("&cd", "Alarmsettings");
	    tracker.send(MapBuilder.createAppView().build());
	}

}

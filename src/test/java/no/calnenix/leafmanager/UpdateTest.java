package no.calnenix.leafmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class UpdateTest extends StandInTestBase {

    private String homeText(int id) {
        return ((TextView) HomeFragment.instance.getView().findViewById(id)).getText().toString();
    }

    /**
     * Page 4 is Settings, where the unit radio button is checked; going back to page 0 lets Home
     * show the values in the new units.
     */
    private void chooseUnits(MainActivity activity, int buttonId) {
        activity.pager.setCurrentItem(4, false);
        idle();
        ((RadioButton) SettingsFragment.instance.getView().findViewById(buttonId)).setChecked(true);
        activity.pager.setCurrentItem(0, false);
        idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void updateButtonShowsTheCarOnHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn();
        HomeFragment.instance.getView().findViewById(R.id.buttonUpdate).performClick();
        fireDueAlarms();

        chooseUnits(activity, R.id.select_kilometers);
        assertEquals("9/12", homeText(R.id.textBatteryStatus));
        assertEquals(app.getString(R.string.status_not_charging), homeText(R.id.textChargeStatus));
        assertEquals("A/C on: 100km", homeText(R.id.rangeACOn));
        assertEquals("A/C off: 110km", homeText(R.id.rangeACOff));
        assertEquals("~ 75%", homeText(R.id.txtSOC));
        View bar9 = HomeFragment.instance.getView().findViewById(R.id.TextViewSOC09);
        View bar10 = HomeFragment.instance.getView().findViewById(R.id.TextViewSOC10);
        // Bar 9 uses the filled9 drawable and bar 10 the empty one, matching 9 bars.
        assertEquals(R.drawable.filled9, shadowOf(bar9.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.empty, shadowOf(bar10.getBackground()).getCreatedFromResId());

        chooseUnits(activity, R.id.select_miles);
        // 110 km divided by about 1.609 km per mile is 68.4, shown as 68mi.
        assertEquals("A/C off: 68mi", homeText(R.id.rangeACOff));
    }

    @Test
    public void routePlannerOpensFromHomeWhenEnabled() throws Exception {
        // The preference is set before the activity is built, so Home starts with the button
        // enabled and visible.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("routePlannerEnabled", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn();
        View button = HomeFragment.instance.getView().findViewById(R.id.buttonRoutePlanner);
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // Waits until app flag 1 is cleared, then expects no update to be left pending.
        waitFor(() -> !app.hasFlag(1));
        assertEquals(0, app.getPendingUpdates());
    }

    @Test
    public void pullingAPageStartsAnUpdate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showPage(1);
        idle();
        View layout = ChargeFragment.instance.getView().findViewById(R.id.ptr_layout);
        long time = SystemClock.uptimeMillis();
        // A press at y=50, then a move down by 40% of the layout's height, is enough of a pull to
        // start a refresh, which schedules one update alarm.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 50 + layout.getHeight() * 0.4f, 0));

        assertEquals(1, alarms().size());
        assertEquals("no.calnenix.leafmanager.CARWINGS_UPDATE", shadowOf(alarms().get(0).operation).getSavedIntent().getAction());
    }

    @Test
    public void failedUpdateShowsItsMessageAndSchedulesOneRetry() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn();
        app.setUpdateOnFailed(true);
        service.stop();

        HomeFragment.instance.getView().findViewById(R.id.buttonUpdate).performClick();
        fireDueAlarms();

        assertEquals(app.getString(R.string.connection_error), homeText(R.id.textMainStatus));
        assertEquals(1, alarms().size());
        long delay = alarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
        // The single retry is due more than 4 and at most 5 minutes later.
        assertTrue(delay > 4 * 60 * 1000 && delay <= 5 * 60 * 1000);
    }

    @Test
    public void chargingCarGetsTheNextUpdateAfterTheChosenDelay() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn();
        car.charging = true;
        app.setUpdateOnChargeDetached(true);
        // With the car charging and a chosen delay of 0, the next update is due 60 minutes later,
        // within 2 s.
        app.setUpdateOnChargeDelay(0);

        runService(UpdateService.class, "no.calnenix.leafmanager.CARWINGS_UPDATE");

        assertEquals(1, alarms().size());
        assertEquals(60 * 60 * 1000, alarms().get(0).getTriggerAtMs() - System.currentTimeMillis(), 2000);
    }
}

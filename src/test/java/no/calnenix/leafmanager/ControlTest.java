/*
 * Runs the Charge and Climate pages end to end in Robolectric. Each test opens MainActivity
 * through openPage, presses buttons, lets the request finish by firing due alarms or waiting for
 * an App flag to clear, then checks the car fields, App's last status code and flags, and the page
 * texts.
 */
package no.calnenix.leafmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountStore;

public class ControlTest extends StandInTestBase {

    /**
     * Pages follow the tab order, so 1 is Charge and 2 is Climate; false to setCurrentItem skips
     * the scroll animation.
     */
    private MainActivity openPage(int page) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn();
        activity.pager.setCurrentItem(page, false);
        idle();
        return activity;
    }

    /** The date picker, then the time picker, each confirmed with OK. */
    private static void confirmDateAndTimePickers() {
        for (int picker = 0; picker < 2; picker++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void chargingOnStartsTheCarCharging() throws Exception {
        openPage(1);
        // The click only starts the request; fireDueAlarms lets it finish before the car is
        // checked.
        ChargeFragment.instance.getView().findViewById(R.id.buttonChargingOn).performClick();
        fireDueAlarms();

        assertTrue(car.charging);
        assertEquals(0, app.getLastStatusCode());
        // The charge status text changes only after an update run reads the car's new state back.
        runService(UpdateService.class, "no.calnenix.leafmanager.CARWINGS_UPDATE");
        assertEquals(app.getString(R.string.status_charging), text(ChargeFragment.instance.getView(), R.id.textChargeStatus));
    }

    @Test
    public void chargeAfterARefusedChargeReportsItsOwnResult() throws Exception {
        openPage(1);
        View page = ChargeFragment.instance.getView();
        // An unplugged car refuses to charge, and the page must show that refusal as its main
        // status.
        car.pluggedIn = false;
        page.findViewById(R.id.buttonChargingOn).performClick();
        fireDueAlarms();
        assertEquals("The car is not plugged in", text(page, R.id.textMainStatus));

        car.pluggedIn = true;
        page.findViewById(R.id.buttonChargingOn).performClick();
        fireDueAlarms();
        assertTrue(car.charging);
        assertEquals(0, app.getLastStatusCode());
        // The second, successful attempt must clear the earlier refusal text rather than leave it
        // shown.
        assertEquals("", text(page, R.id.textMainStatus));
    }

    @Test
    public void chargeTimerIsSentWithItsTime() throws Exception {
        openPage(1);
        View button = ChargeFragment.instance.getView().findViewById(R.id.buttonScheduleChargingTimer);
        assertTrue(button.isEnabled());
        button.performClick();
        confirmDateAndTimePickers();
        // The test treats App flag 64 clearing as the end of the timer request.
        waitFor(() -> !app.hasFlag(64));

        assertEquals(0, app.getLastStatusCode());
        assertNotNull(car.chargeSchedule);
        // A timer only stores a schedule on the car, without starting a charge.
        assertFalse(car.charging);
        assertTrue(button.isEnabled());
    }

    @Test
    public void climateOnThenOff() throws Exception {
        openPage(2);
        ClimateFragment.instance.getView().findViewById(R.id.buttonAcOn).performClick();
        fireDueAlarms();
        assertTrue(car.acOn);
        assertTrue(text(ClimateFragment.instance.getView(), R.id.textAcStatus).startsWith(app.getString(R.string.ac_started_at)));

        ClimateFragment.instance.getView().findViewById(R.id.buttonAcOff).performClick();
        fireDueAlarms();
        assertFalse(car.acOn);
        assertTrue(text(ClimateFragment.instance.getView(), R.id.textAcStatus)
                .startsWith(app.getString(R.string.ac_status_off) + ". " + app.getString(R.string.ac_stopped_at)));
        // Both requests are done, so no App flag may remain set.
        assertEquals(0, app.getFlags());
    }

    @Test
    public void climateTimerIsScheduledAndRemoved() throws Exception {
        openPage(2);
        View page = ClimateFragment.instance.getView();
        page.findViewById(R.id.buttonScheduleACTimer).performClick();
        confirmDateAndTimePickers();
        // Setting the climate timer is tracked by flag 8 and removing it by flag 16; each wait
        // ends when its flag clears.
        waitFor(() -> !app.hasFlag(8));

        assertNotNull(car.acSchedule);
        // The shown timer must be AccountStore's execute date, formatted by App.
        assertEquals(app.formatDateTime(AccountStore.getInstance().getExecuteDate(app)), text(page, R.id.textCurrentTimer));
        assertTrue(page.findViewById(R.id.buttonUnScheduleACTimer).isEnabled());

        page.findViewById(R.id.buttonUnScheduleACTimer).performClick();
        waitFor(() -> !app.hasFlag(16));
        assertNull(car.acSchedule);
        assertEquals("", text(page, R.id.textCurrentTimer));
        assertFalse(page.findViewById(R.id.buttonUnScheduleACTimer).isEnabled());
    }

    @Test
    public void refusedSessionWithoutStoredUserShowsSessionTimeout() throws Exception {
        openPage(2);
        // With an empty username and all sessions expired, AC on cannot sign in again: the page
        // must show the session timeout text, no flag may stay set and the AC stays off.
        app.setUsername("", true);
        service.expireSessions();

        ClimateFragment.instance.getView().findViewById(R.id.buttonAcOn).performClick();
        fireDueAlarms();

        assertEquals(app.getString(R.string.session_timeout_error), text(ClimateFragment.instance.getView(), R.id.textMainStatus));
        assertEquals(0, app.getFlags());
        assertFalse(car.acOn);
    }
}

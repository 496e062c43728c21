package no.calnenix.leafmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AccountStore;
import vehicleservice.VehicleServiceStandIn;

public class SignInTest extends StandInTestBase {

    private View settingsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showPage(4);
        idle();
        return SettingsFragment.instance.getView();
    }

    private void logIn(View page, String user, String password) throws Exception {
        ((EditText) page.findViewById(R.id.editUsername)).setText(user);
        ((EditText) page.findViewById(R.id.editPassword)).setText(password);
        ((CheckBox) page.findViewById(R.id.checkBoxRememberMe)).setChecked(true);
        page.findViewById(R.id.buttonLogIn).performClick();
        // Between checks it sleeps 20 ms and idles the main looper, and it gives up after 60 s of
        // wall time.
        waitFor(() -> !app.hasFlag(128));
    }

    @Test
    public void signInFromSettingsStoresTheVehicles() throws Exception {
        View page = settingsPage();
        logIn(page, USER, PASSWORD);

        assertEquals(1, app.getVinCount());
        assertEquals(VIN, app.getVin(0));
        assertEquals(VIN, AccountStore.getInstance().getVin(app));
        assertFalse(app.isNeedsLogin());
        // With one vehicle the app goes to Home; back on Settings the vehicle can be chosen.
        assertEquals(0, app.getMainActivity().pager.getCurrentItem());
        app.getMainActivity().showPage(4);
        idle();
        page = SettingsFragment.instance.getView();
        // A successful sign-in leaves the status line empty.
        assertEquals("", ((TextView) page.findViewById(R.id.textMainStatus)).getText().toString());
        Spinner nicks = (Spinner) page.findViewById(R.id.nicksSpinner);
        assertEquals(View.VISIBLE, nicks.getVisibility());
        assertEquals("MyLeaf", nicks.getSelectedItem());
    }

    @Test
    public void theChosenVehicleIsTheOneUpdated() throws Exception {
        // A second car on the same account has different values, so the Home texts show which car
        // was updated.
        VehicleServiceStandIn.Car second = service.addCar(USER, "VIN0002", "SecondLeaf");
        second.batteryRemaining = 4;
        second.rangeAcOn = 50000;
        View page = settingsPage();
        logIn(page, USER, PASSWORD);

        Spinner nicks = (Spinner) page.findViewById(R.id.nicksSpinner);
        assertEquals(2, nicks.getCount());
        assertEquals("MyLeaf", nicks.getItemAtPosition(0));
        assertEquals("SecondLeaf", nicks.getItemAtPosition(1));
        nicks.setSelection(1);
        idle();

        app.getMainActivity().showPage(0);
        idle();
        View home = HomeFragment.instance.getView();
        // The button schedules the update as an alarm, and fireDueAlarms delivers it and runs the
        // service.
        home.findViewById(R.id.buttonUpdate).performClick();
        fireDueAlarms();
        assertEquals("4/12", ((TextView) home.findViewById(R.id.textBatteryStatus)).getText().toString());
        // A rangeAcOn of 50000 appears as 50km, so the value is divided by 1000.
        assertEquals("A/C on: 50km", ((TextView) home.findViewById(R.id.rangeACOn)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheCredentialsError() throws Exception {
        View page = settingsPage();
        logIn(page, USER, "wrong");

        // A rejected password stores no vehicle and shows the bad-credentials text from
        // App.getErrorMessage.
        assertEquals(0, app.getVinCount());
        assertEquals(app.getString(R.string.wrong_username_or_password), ((TextView) page.findViewById(R.id.textMainStatus)).getText().toString());
    }

    @Test
    public void emptyPasswordKeepsLogInDisabled() {
        View page = settingsPage();
        ((EditText) page.findViewById(R.id.editUsername)).setText(USER);
        ((EditText) page.findViewById(R.id.editPassword)).setText("");
        // The button follows the field text as it changes: an empty password disables it and a
        // non-empty one enables it.
        assertFalse(((Button) page.findViewById(R.id.buttonLogIn)).isEnabled());
        ((EditText) page.findViewById(R.id.editPassword)).setText(PASSWORD);
        assertTrue(((Button) page.findViewById(R.id.buttonLogIn)).isEnabled());
    }

    @Test
    public void expiredSessionSignsInAgainAndTheRequestSucceeds() {
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn();
        String firstSession = app.getSessionId();
        service.expireSessions();

        runService(UpdateService.class, "no.calnenix.leafmanager.CARWINGS_UPDATE");

        assertEquals(0, app.getPendingUpdates());
        assertEquals(9, AccountStore.getInstance().getBatteryRemaining(app));
        assertFalse(firstSession.equals(app.getSessionId()));
    }
}

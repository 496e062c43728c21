package no.calnenix.leafmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import no.calnenix.leafmanager.util.CookieStore;
import no.calnenix.leafmanager.util.TimeView;
import unnamed.AccountStore;
import unnamed.ApiException;

/** The rules the jobs rest on: error texts, charge states, cookies and the at-home alarm check. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void errorMessages() {
        // Code -2010 maps to the bad-credentials text and 404 to the session-timeout text. A
        // message-only exception passes its message through, and a ConnectException two causes
        // deep still gives the connection error.
        assertEquals(app.getString(R.string.wrong_username_or_password), app.getErrorMessage(new ApiException(-2010)));
        assertEquals(app.getString(R.string.session_timeout_error), app.getErrorMessage(new ApiException(404)));
        assertEquals("Car asleep", app.getErrorMessage(new ApiException("Car asleep")));
        assertEquals(app.getString(R.string.connection_error), app.getErrorMessage(new RuntimeException(new RuntimeException(new ConnectException()))));
    }

    @Test
    public void chargeStatusText() throws Exception {
        // Nulling the static instance makes the next getInstance() build a fresh store, so each
        // case starts from the preferences just written.
        StandInTestBase.resetSingleton(AccountStore.class, "instance");
        AccountStore store = AccountStore.getInstance();
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("pluginState", "CONNECTED").putString("chargeState", "RAPIDLY_CHARGING").commit();
        // A connected car that is rapidly charging gives level 3 and the quick-charge text.
        assertEquals(3, store.getChargeLevel(app));
        assertEquals(app.getString(R.string.status_quickcharging), store.getStatusText(app));

        StandInTestBase.resetSingleton(AccountStore.class, "instance");
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("pluginState", "NOT_CONNECTED").commit();
        assertEquals(app.getString(R.string.status_not_connected), AccountStore.getInstance().getStatusText(app));

        StandInTestBase.resetSingleton(AccountStore.class, "instance");
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("pluginState", "CONNECTED").putString("chargeState", "ODD").commit();
        // An unknown charge state gives level -1, and the status falls back to the two raw values
        // joined by a space.
        assertEquals(-1, AccountStore.getInstance().getChargeLevel(app));
        assertEquals("CONNECTED ODD", AccountStore.getInstance().getStatusText(app));
    }

    @Test
    public void cookiesAreReplacedByNameAndSentOnlyToTheirHost() throws Exception {
        CookieStore cookies = new CookieStore();
        URI service = new URI("http://127.0.0.1:8080/gdc/InitialApp.php");
        Map<String, List<String>> first = Collections.singletonMap("Set-Cookie", Arrays.asList("prm=1; Path=/", "lang=en; Path=/"));
        cookies.storeCookies(service, first);
        // The header name is lowercase here and prm is sent again, so the store is expected to
        // match header names regardless of case and to replace a cookie that has the same name.
        cookies.storeCookies(service, Collections.singletonMap("set-cookie", Collections.singletonList("prm=2; Path=/")));

        // The replaced prm now follows lang, and the two are joined by a semicolon and a space.
        assertEquals("lang=en; prm=2", cookies.getCookieHeader(service));
        // Another loopback address gets null rather than an empty header.
        assertNull(cookies.getCookieHeader(new URI("http://127.0.0.2:8080/gdc/InitialApp.php")));
    }

    @Test
    public void parkedTimerUsesItsFormatAndTellsItsListener() {
        TimeView view = new TimeView(app);
        int[] ticks = new int[1];
        view.setOnChronometerTickListener(chronometer -> ticks[0]++);
        view.setFormat("Parked %s");
        // A base 65000 ms back is 1 minute 5 seconds, shown as 01:05 inside the format, and
        // setting the base produces exactly one tick.
        view.setBase(System.currentTimeMillis() - 65000);

        assertEquals("Parked 01:05", view.getText().toString());
        assertEquals(1, ticks[0]);
    }

    @Test
    public void noParkingAlarmAtHome() {
        Location home = new Location("gps");
        home.setLatitude(59.9100);
        home.setLongitude(10.7500);
        app.setHomeLocation(home);
        app.setAlarmParked(true);
        app.setAlarmMinutesParked(30);
        app.setStopTime(System.currentTimeMillis());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // About 0.0001 degree from home, roughly 11 m north and 6 m east at this latitude, so no
        // alarm is scheduled.
        Location nearHome = new Location("gps");
        nearHome.setLatitude(59.9101);
        nearHome.setLongitude(10.7501);
        app.setStopLocation(nearHome);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // Moving 0.04 degree north, about 4.4 km, is far enough that setting the stop location
        // schedules the alarm.
        Location away = new Location("gps");
        away.setLatitude(59.95);
        away.setLongitude(10.75);
        app.setStopLocation(away);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}

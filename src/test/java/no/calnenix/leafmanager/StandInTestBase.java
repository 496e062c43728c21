package no.calnenix.leafmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.BillingStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.AccountStore;
import vehicleservice.VehicleServiceStandIn;

/**
 * Starts the vehicle service stand-in on a free loopback port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    static final String USER = "driver";
    static final String PASSWORD = "secret";
    static final String VIN = "VIN0001";

    VehicleServiceStandIn service;
    VehicleServiceStandIn.Car car;
    App app;

    @Before
    public void startStandIn() throws Exception {
        // Static fields live on between tests, so the store is cleared and no test sees the
        // previous test's account.
        resetSingleton(AccountStore.class, "instance");
        BillingStore.resetForTest();
        // Port 0 asks the system for any free port.
        service = new VehicleServiceStandIn(0);
        car = service.addAccount(USER, PASSWORD, VIN, "MyLeaf", "NE");
        service.start();
        app = (App) RuntimeEnvironment.getApplication();
        // This uses commit, not apply, so the host is saved before the test goes on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("serviceHost", service.getBaseUrl()).commit();
    }

    @After
    public void stopStandIn() {
        service.stop();
    }

    /**
     * Only a static field can be cleared this way. For an instance field, set(null, ...) throws
     * NullPointerException.
     */
    static void resetSingleton(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Stored credentials and a session, as after a sign-in with Remember me ticked. */
    void signIn() {
        app.setUsername(USER, true);
        app.setPassword(PASSWORD, true);
        app.getMainActivity().loginCarwings();
    }

    /** Runs one request service for the action on this thread, as the system would. */
    void runService(Class<? extends CarwingsRequestService> type, String action) {
        runService(type, new Intent(app, type).setAction(action));
    }

    /**
     * onHandleIntent runs on this thread, not on the IntentService worker. An IntentService other
     * than these two fails the cast.
     */
    static <T extends android.app.IntentService> void runService(Class<T> type, Intent intent) {
        T service = Robolectric.buildIntentService(type, intent).create().get();
        if (service instanceof CarwingsRequestService)
            ((CarwingsRequestService) service).onHandleIntent(intent);
        else
            ((GoogleDriveService) service).onHandleIntent(intent);
        idle();
    }

    void fireDueAlarms() throws Exception {
        // Due means set to go off within the next second.
        fireAlarms(1000);
    }

    /**
     * Delivers the alarms due within the given time to LMBroadcastReceiver, as the system would,
     * and runs the services it starts.
     */
    void fireAlarms(long withinMillis) throws Exception {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + withinMillis) {
                // The alarm is cancelled before delivery, so an alarm the receiver sets again with
                // the same PendingIntent stays scheduled.
                alarmManager.cancel(alarm.operation);
                new LMBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
            }
        }
        Intent started;
        // This loops until no started service is left, so services started by these services also
        // run. Started services that are not IntentServices are dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(started.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(type))
                runService((Class<? extends android.app.IntentService>) type, started);
        }
    }

    /** Runs the main looper for a second, so that page scrolls end. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the main looper run until the condition holds, for up to 60 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting");
            // The pause lets work on other threads move on between checks of the condition.
            Thread.sleep(20);
            idle();
        }
    }
}

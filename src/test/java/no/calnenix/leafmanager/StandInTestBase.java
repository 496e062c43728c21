package no.calnenix.leafmanager;

import static org.robolectric.Shadows.shadowOf;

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
        resetSingleton(AccountStore.class, "instance");
        BillingStore.resetForTest();
        service = new VehicleServiceStandIn(0);
        car = service.addAccount(USER, PASSWORD, VIN, "MyLeaf", "NE");
        service.start();
        app = (App) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("serviceHost", service.getBaseUrl()).commit();
    }

    @After
    public void stopStandIn() {
        service.stop();
    }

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
        Intent intent = new Intent(app, type).setAction(action);
        Robolectric.buildIntentService(type, intent).create().get().onHandleIntent(intent);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, for up to 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting");
            Thread.sleep(20);
            idle();
        }
    }
}

package no.calnenix.leafmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import no.calnenix.leafmanager.util.DeviceListActivity;

public class ProTest extends StandInTestBase {
    static final String CAR_MAC = "00:11:22:33:44:55";

    /** Geocodes every place to one street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and the result limit and returns a single address, so any
         * location resolves to 1 Harbour Street.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Harbour Street");
            return Collections.singletonList(address);
        }
    }

    /**
     * The purchase is marked before the activity is built, so it is in place when the app starts.
     * Page 3 is where ProSettingsFragment lives, and idle() lets the page switch finish.
     */
    private MainActivity openProPage(boolean owned) {
        if (owned)
            BillingStore.markOwnedForTest("leaf_widget");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.pager.setCurrentItem(3, false);
        idle();
        return activity;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Calls the receiver directly with the device in EXTRA_DEVICE, as a system Bluetooth connect
     * or disconnect broadcast carries it.
     */
    private void carBluetooth(String action, String mac) {
        Intent intent = new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        new LMBroadcastReceiver().onReceive(app, intent);
    }

    /** Runs CarwingsUpdateService for the action and lets a GPS fix arrive. */
    private void locate(String action) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildService(CarwingsUpdateService.class, new Intent(app, CarwingsUpdateService.class).setAction(action)).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.91);
        fix.setLongitude(10.75);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The location is simulated only after the service has started, so listeners registered on
        // the shadow LocationManager receive it; its coordinates are the ones the tests check
        // later.
        shadowOf(locationManager).simulateLocation(fix);
        // Two idle passes of one second each let work queued while handling the location run as
        // well.
        idle();
        idle();
    }

    /**
     * Walks the device picker: the button starts DeviceListActivity for a result, the one bonded
     * device is clicked, and its result intent is handed back to MainActivity.
     */
    @Test
    public void chosenDeviceIsStoredAndShown() {
        MainActivity activity = openProPage(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CAR_MAC);
        shadowOf(device).setName("My car");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

        ProSettingsFragment.instance.getView().findViewById(R.id.buttonSelectBTDevice).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), request.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.paired_devices);
        // Item 0 is the single bonded device set up above.
        shadowOf(devices).performItemClick(0);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle();

        assertEquals(CAR_MAC, app.getCarBtMac());
        // The shown text is the device name, a newline, then the MAC.
        assertEquals("My car\n" + CAR_MAC, ((TextView) ProSettingsFragment.instance.getView().findViewById(R.id.textPairedBTDevice)).getText().toString());
        // The update-on-stop option becomes usable once a device is stored.
        assertTrue(ProSettingsFragment.instance.getView().findViewById(R.id.checkBoxUpdateStop).isEnabled());
    }

    @Test
    public void carStoppingSchedulesTheUpdateOnlyForTheStoredDevice() {
        openProPage(true);
        app.setCarBtMac(CAR_MAC);
        app.setStoreLocation(false);
        // Refreshing after storing the MAC lets the page show the stored device before the box is
        // clicked.
        ProSettingsFragment.instance.refresh();
        ProSettingsFragment.instance.getView().findViewById(R.id.checkBoxUpdateStop).performClick();
        assertTrue(app.isUpdateOnStop());

        // A disconnect from another MAC leaves no alarm and keeps the stop time at its unset value
        // of -1.
        carBluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, "66:77:88:99:AA:BB");
        assertEquals(0, alarms().size());
        assertEquals(-1, app.getStopTime());

        carBluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, CAR_MAC);
        assertTrue(app.getStopTime() > 0);
        assertEquals(1, alarms().size());
        // The alarm is due the configured on-stop delay from now, within 1000 ms.
        assertEquals(app.getUpdateOnStopDelayMillis(), alarms().get(0).getTriggerAtMs() - System.currentTimeMillis(), 1000);

        // Reconnecting the same car sets the stop time back to -1.
        carBluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, CAR_MAC);
        assertEquals(-1, app.getStopTime());
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void parkedLocationIsStoredWithItsAddress() throws Exception {
        openProPage(true);
        locate("no.calnenix.leafmanager.GET_LOCATION");
        // The address arrives from StreetGeocoder some time after the location, so the test polls
        // until it is non-empty, for up to 60 s.
        waitFor(() -> app.getStopAddress().length() > 0);

        assertEquals(59.91, app.getStopLocation().getLatitude(), 0.001);
        assertEquals("1 Harbour Street", app.getStopAddress());
    }

    @Test
    public void homeIsSetFromThePage() throws Exception {
        openProPage(true);
        ProSettingsFragment.instance.getView().findViewById(R.id.buttonSetHome).performClick();
        // The button starts the location service instead of reading a position itself; the
        // intent's action is reused below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("no.calnenix.leafmanager.GET_HOME_LOCATION", started.getAction());

        locate(started.getAction());

        assertNotNull(app.getHomeLocation());
        assertEquals(10.75, app.getHomeLocation().getLongitude(), 0.001);
        // A home location is stored as home only, not as the parked location.
        assertNull(app.getStopLocation());
    }

    @Test
    public void savedAlarmIsScheduledAndFires() throws Exception {
        openProPage(true);
        // Parked 10 minutes ago with a 30-minute limit, so the alarm should be due 30 - 10 = 20
        // minutes from now.
        app.setStopTime(System.currentTimeMillis() - 10 * 60 * 1000);
        AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class).setup().get();
        ((CheckBox) alerts.findViewById(R.id.checkBoxAlarmOnParked)).setChecked(true);
        ((CheckBox) alerts.findViewById(R.id.checkBoxAlarmMaxDuration)).setChecked(true);
        ((SeekBar) alerts.findViewById(R.id.seekParkedHours)).setProgress(0);
        ((SeekBar) alerts.findViewById(R.id.seekParkedMinutes)).setProgress(30);
        alerts.findViewById(R.id.buttonOK).performClick();

        assertEquals(30, app.getAlarmMinutesParked());
        assertEquals(1, alarms().size());
        assertEquals(20 * 60 * 1000, alarms().get(0).getTriggerAtMs() - System.currentTimeMillis(), 2000);

        // Firing everything due within 30 minutes covers that 20-minute alarm.
        fireAlarms(30 * 60 * 1000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alarm = shadowOf(notifications).getNotification(2);
        assertNotNull(alarm);
        // Notification 2 must carry FLAG_INSISTENT, which makes its sound repeat until it is
        // handled.
        assertTrue((alarm.flags & Notification.FLAG_INSISTENT) != 0);
    }

    @Test
    public void withoutThePurchaseTheControlsDoNothing() {
        openProPage(false);
        app.setCarBtMac(CAR_MAC);
        // Without leaf_widget the picker button is disabled, a click on the update-on-failure box
        // changes nothing, and a car disconnect records no stop and schedules no alarm.
        assertFalse(ProSettingsFragment.instance.getView().findViewById(R.id.buttonSelectBTDevice).isEnabled());
        ProSettingsFragment.instance.getView().findViewById(R.id.checkBoxUpdateFailed).performClick();
        assertFalse(app.isUpdateOnFailed());

        carBluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, CAR_MAC);
        assertEquals(-1, app.getStopTime());
        assertEquals(0, alarms().size());
    }
}

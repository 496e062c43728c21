package no.calnenix.leafmanager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the app's own alarms and the widget's buttons and starts the service that does each
 * job under a wake lock; the services release it with completeWakefulIntent. It also follows the
 * car's Bluetooth: a disconnect of the stored device means the car stopped, a connect that it
 * started. The Bluetooth part belongs to the widget purchase.
 */
public class LMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null)
			return;

		Class<?> service = null;
		if (action.equals("no.calnenix.leafmanager.CARWINGS_UPDATE"))
			service = UpdateService.class;
		else if (action.equals("no.calnenix.leafmanager.CARWINGS_ACON") || action.equals("no.calnenix.leafmanager.CARWINGS_ACOFF"))
			service = ClimateService.class;
		else if (action.equals("no.calnenix.leafmanager.CARWINGS_CHARGE"))
			service = ChargeService.class;
		else if (action.equals("no.calnenix.leafmanager.PLAY_ALARM"))
			service = AlarmService.class;
		else if (action.equals("no.calnenix.leafmanager.LOG_EVENT"))
			service = GoogleDriveService.class;

		if (service != null) {
			Intent serviceIntent = new Intent(context, service);
			serviceIntent.setAction(action);
			if (intent.getExtras() != null)
				serviceIntent.putExtras(intent.getExtras());
			startWakefulService(context, serviceIntent);
		} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) || action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
			onCarBluetooth((App) context.getApplicationContext(), intent, action.equals(BluetoothDevice.ACTION_ACL_CONNECTED));
		}
	}

	private void onCarBluetooth(App app, Intent intent, boolean connected) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (!app.hasWidget() || device == null || app.getCarBtMac().length() == 0 || !app.getCarBtMac().equals(device.getAddress()))
			return;

		if (connected) {
			if (app.isUpdateOnStart())
				app.scheduleUpdate(app.getUpdateOnStartDelayMillis());
			app.setStopTime(-1);
		} else {
			app.setStopTime(System.currentTimeMillis());
			if (app.isStoreLocation()) {
				Intent locate = new Intent(app, CarwingsUpdateService.class);
				locate.setAction("no.calnenix.leafmanager.GET_LOCATION");
				app.startService(locate);
			}
			if (app.isUpdateOnStop())
				app.scheduleUpdate(app.getUpdateOnStopDelayMillis());
		}
		app.rescheduleAlarms();
		app.sendRefresh();
	}
}

package no.calnenix.leafmanager;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

import unnamed.AccountStore;
import unnamed.ApiClient;
import unnamed.RemoteControlClient;

/**
 * IntentService that runs one car request per intent on its worker thread, records the outcome in
 * App and signals the broadcast receiver when done.
 */
public class CarwingsRequestService extends IntentService {

	protected App app = null;
	private Handler handler = new Handler();
	private Runnable alarmRunnable = new NotificationCancelRunnable(this);

	public CarwingsRequestService() {
		super("CarwingsRequestService");
		// getApplication can still return null while the service is being built, so onHandleIntent
		// fetches it again.
		this.app = (App) getApplication();
	}

	public CarwingsRequestService(String name) {
		super(name);
		this.app = (App) getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// startId is passed in the flags position as well.
		super.onStartCommand(intent, startId, startId);
		// START_STICKY asks the system to restart the service after it is killed.
		return START_STICKY;
	}

	/**
	 * Null intents or actions are ignored; an unknown action does nothing but is still marked
	 * finished.
	 */
	private void dispatchAction(Intent intent) {
		if (intent == null) return;
		String action = intent.getAction();
		if (action == null) return;
		
		// Update status
		if (action.contentEquals("no.calnenix.leafmanager.CARWINGS_UPDATE")) {
			this.requestUpdate(this.app);
			return;
		}
		
		// Turn on AC
		if (action.contentEquals("no.calnenix.leafmanager.CARWINGS_ACON")) {
			this.requestAcOn(this.app);
			return;
		} 

		// Turn off AC
		if (action.contentEquals("no.calnenix.leafmanager.CARWINGS_ACOFF")) {
			this.requestAcOff(this.app);
			return;
		} 
			
		// Start charging
		if (action.contentEquals("no.calnenix.leafmanager.CARWINGS_CHARGE")) {
			this.requestCharge(this.app);
			return;
		} 

		// Parking alarm
		if (action.contentEquals("no.calnenix.leafmanager.PLAY_ALARM")) {
			this.showParkingAlarm(this.app);
			return;
		} 

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (this.app == null) this.app = (App) getApplication();

		// Do the work
		this.dispatchAction(intent);
		
		// Signal that the request has been handled
		if (intent != null) LMBroadcastReceiver.completeWakefulIntent(intent);
		
	}

	/**
	 * Builds a fresh session from stored credentials and logs in only when App says it is needed.
	 */
	public void initSession(Context context) {
		
		// Gather credentials
		int locationId = this.app.getLocationId();
		String username = this.app.getUsername();
		String password = this.app.getPassword();
		String deviceId = this.app.getStoredDeviceId();

		// Create new session
		ApiClient apiClient = new ApiClient(locationId);
		apiClient.setDebug(false);
		RemoteControlClient client = new RemoteControlClient(apiClient, deviceId, this.app);
		this.app.setRemoteControlClient(client);

		// Login if required
		if (this.app.isNeedsLogin()) {
			client.login(username, password);
		}

	}

	/**
	 * Flag 1 marks an update in progress and is cleared by notifyUpdateResult either way.
	 */
	public void requestUpdate(Context context) {
		// Add update request flag
		this.app.addFlag(1);

		// Use error message from session (successful if null)
		String errorMessage = this.fetchBatteryStatus(context);

		// Record the result
		this.notifyUpdateResult(context, errorMessage);
	}

	/**
	 * Returns null on success or a readable error message; exceptions never escape.
	 */
	private String fetchBatteryStatus(Context context) {

		String errorMessage = null;

		try {
			if (this.app.getRemoteControlClient() == null) {
				// A missing session means a new one is set up, so one pending update is recorded
				// first.
				this.app.setPendingUpdates(1); // Expect an update
				this.initSession(context);
			}

			// Execute request, will throw exception on error
			this.app.getRemoteControlClient().fetchBatteryStatus(this.app.getAccountStore());

		} catch (Exception e) {
			if (this.app != null) {
				// Only the update path schedules a retry on failure.
				this.app.retryFailedUpdate(); // Retry if failed
				errorMessage = this.app.getErrorMessage(e);
			} else {
				errorMessage = context.getString(R.string.unknown_error) + " (" + e.getClass().getSimpleName() + ")";
			}
		}

		return errorMessage;

	}

	private void notifyUpdateResult(Context context, String errorMessage) {

		// Get saved error message
		if (errorMessage == null && this.app.getPendingUpdates() == -1) {
			errorMessage = this.app.getLastStatus();
		} 

		if (errorMessage != null) { // Error occurred earlier
			// toggleFlag clears the bit here only because addFlag set it at the start of the
			// request.
			this.app.toggleFlag(1); // Clear flag
			this.app.setLastStatus(errorMessage); // Save error message
			this.app.setPendingUpdates(-1); // Failed
			this.app.logEvent(new Date(), R.string.event_update_failed, errorMessage);
		} else { // Success
			this.app.toggleFlag(1); // Clear flag
			this.app.setPendingUpdates(0); // Done!
			AccountStore accountStore = this.app.getAccountStore();
			this.app.logEvent(accountStore.getUpdated(this.app), R.string.event_update,
					accountStore.getBatteryRemaining(this.app) + " bars", accountStore.getStatusText(this.app));
		}

	}

	/**
	 * Flag 2 marks AC on in progress; AC on and off share the last error code and message.
	 */
	public void requestAcOn(Context context) {
		// Add request flag
		this.app.addFlag(2);

		// Use error message from session (successful if null)
		String errorMessage = this.sendAcOn(context);
		
		this.notifyAcOnResult(context, errorMessage);

	}

	private String sendAcOn(Context context) {

		String errorMessage = null;

		try {
			// Code 1 is recorded while a new session is set up before the request.
			if (this.app.getRemoteControlClient() == null) {
				this.app.setLastErrorCode(1);
				this.initSession(context);
			}

			// Execute request, will throw exception on error
			this.app.getRemoteControlClient().requestAcRemote(this.app.getAccountStore(), null);
			
		} catch (Exception e) {
			if (this.app != null) {
				errorMessage = this.app.getErrorMessage(e);
			} else {
				errorMessage = context.getString(R.string.unknown_error) + " (" + e.getClass().getSimpleName() + ")";
			}
		}
		
		return errorMessage;

	}

	/**
	 * Error code -1 turns a null result back into the last stored error.
	 */
	private void notifyAcOnResult(Context context, String errorMessage) {

		// Get saved error message
		if (errorMessage == null && this.app.getLastErrorCode() == -1) {
			errorMessage = this.app.getLastError();
		} 
		
		if (errorMessage != null) { // Error occurred
			this.app.toggleFlag(2); // Clear flag
			this.app.setLastError(errorMessage); // Save error message
			this.app.setLastErrorCode(-1); // Failed
			this.app.logEvent(new Date(), R.string.event_ac_on, errorMessage);
		} else { // Success
			this.app.toggleFlag(2); // Clear flag
			this.app.setLastErrorCode(0); // Success
			this.app.logEvent(new Date(), R.string.event_ac_on, "OK");
		}
	}

	/**
	 * Flag 4 marks AC off in progress.
	 */
	public void requestAcOff(Context context) {
		// Add request flag
		this.app.addFlag(4);

		// Use error message from session (successful if null)
		String errorMessage = this.sendAcOff(context);
		
		// Record the result
		this.notifyAcOffResult(context, errorMessage);

	}

	private String sendAcOff(Context context) {

		String errorMessage = null;

		try {
			if (this.app.getRemoteControlClient() == null) {
				this.app.setLastErrorCode(1);
				this.initSession(context);
			}

			// Execute request, will throw exception on error
			this.app.getRemoteControlClient().requestAcRemoteOff(this.app.getAccountStore());

		} catch (Exception e) {
			if (this.app != null) {
				errorMessage = this.app.getErrorMessage(e);
			} else {
				errorMessage = context.getString(R.string.unknown_error) + " (" + e.getClass().getSimpleName() + ")";
			}
		}

		return errorMessage;
	}

	private void notifyAcOffResult(Context context, String errorMessage) {

		if (errorMessage == null && this.app.getLastErrorCode() == -1) {
			errorMessage = this.app.getLastError();
		}

		if (errorMessage != null) { // Error occurred earlier
			this.app.toggleFlag(4); // Clear flag
			this.app.setLastError(errorMessage); // Save error message
			this.app.setLastErrorCode(-1); // Failed
			this.app.logEvent(new Date(), R.string.event_ac_off, errorMessage);
		} else { // Success
			this.app.toggleFlag(4); // Clear flag
			this.app.setLastErrorCode(0); // Success
			this.app.logEvent(new Date(), R.string.event_ac_off, "OK");
		}
	}

	/**
	 * Flag 32 marks charging in progress; the charge code is separate from the AC code.
	 */
	public void requestCharge(Context context) {
		// Add request flag
		this.app.addFlag(32);

		// Use error message from session (successful if null)
		String errorMessage = this.sendCharge(context);

		this.notifyChargeResult(context, errorMessage);

	}

	private String sendCharge(Context context) {

		String errorMessage = null;

		try {
			if (this.app.getRemoteControlClient() == null) {
				this.app.setLastStatusCode(1);
				this.initSession(context);
			}

			// Execute request, will throw exception on error
			this.app.getRemoteControlClient().requestRemoteCharging(this.app.getAccountStore(), null);

		} catch (Exception e) {
			if (this.app != null) {
				errorMessage = this.app.getErrorMessage(e);
			} else {
				errorMessage = context.getString(R.string.unknown_error) + " (" + e.getClass().getSimpleName() + ")";
			}
		}

		return errorMessage;
	}

	private void notifyChargeResult(Context context, String errorMessage) {

		if (errorMessage == null && this.app.getLastStatusCode() == -1) {
			errorMessage = this.app.getLastMessage();
		} 

		if (errorMessage != null) { // Error occurred
			this.app.toggleFlag(32); // Clear flag
			this.app.setLastMessage(errorMessage); // Save error message
			this.app.setLastStatusCode(-1); // Failed
			this.app.logEvent(new Date(), R.string.event_charge_on, errorMessage);
		} else { // Success
			this.app.toggleFlag(32); // Clear flag
			this.app.setLastStatusCode(0); // Success
			this.app.logEvent(new Date(), R.string.event_charge_on, "OK");
		}
	}

	/**
	 * Posts a parking alarm notification with the loudest default sound found, falling back from
	 * alarm to ringtone to notification.
	 */
	public void showParkingAlarm(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Play alarm sound
		Uri soundUri = null;

		try {
			// Try alarm sound first
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (soundUri == null || RingtoneManager.getRingtone(getApplicationContext(), soundUri) == null) {
				// If alarm isn't available, try ringer sound
				soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				if (soundUri == null || RingtoneManager.getRingtone(getApplicationContext(), soundUri) == null) {
					// Last priority to notification sound
					soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}
			}
		} catch (Exception e) {
			// Keep whatever sound was found so far
		}

		// Put something in the notification bar
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			 .setSmallIcon(R.drawable.ic_launcher)
			 .setContentTitle("LEAF Manager parking alarm")
			 .setContentText("LEAF Manager parking alarm");
		// With max duration on, the notification is cancelled after 30 seconds.
		if (this.app.isAlarmMaxDuration()) handler.postDelayed(alarmRunnable, 30000L);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_INSISTENT; // Repeat sound until cancelled
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
		notification.audioStreamType = AudioManager.STREAM_NOTIFICATION; // Play on the notification stream
		notification.sound = soundUri; // Set selected sound
		
		// Id 2 means a repeat alarm replaces the one already shown.
		manager.notify(2, notification);
		
		this.app.logEvent(new Date(), R.string.event_alarm);

	}

}

/*
 * Holds process-wide state as the app's Application object. User settings are cached in fields and
 * backed by the default SharedPreferences: each is read lazily once, tracked by a null value, a -1
 * sentinel or a paired ...Loaded flag, and committed when it changes. Status fields live only in
 * memory, and the setters for counts and codes post a refresh message to the handler built in the
 * constructor. Commands and log lines reach LMBroadcastReceiver as AlarmManager broadcasts.
 * rescheduleAlarms combines the stored stop time, home and stop locations and the account store's
 * charge status to time the parked alarm. onCreate sets up Analytics, whose static tracker later
 * calls use.
 */
package no.calnenix.leafmanager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.calnenix.leafmanager.util.ActionCallback;
import no.calnenix.leafmanager.util.Base64Codec;
import no.calnenix.leafmanager.util.StackTraceExceptionParser;
import unnamed.ApiException;
import unnamed.RemoteControlClient;
import unnamed.AccountStore;

public class App extends Application {

	/**
	 * Applied to the Analytics logger in initAnalytics.
	 */
	private static final Logger.LogLevel logLevel = Logger.LogLevel.INFO;

	/**
	 * Both statics are assigned only in initAnalytics, so they stay null until onCreate has run;
	 * scheduleUpdate, retryFailedUpdate and getErrorMessage all use the tracker.
	 */
	private static Tracker tracker;
	private static GoogleAnalytics analytics;
	
	/**
	 * Package-private and possibly null; setHomeLocation and setStopLocation check it, but
	 * refreshMainActivity dereferences it directly.
	 */
	MainActivity mainActivity;
	private RemoteControlClient remoteControlClient;
	
	private String username;
	private String password;
	/**
	 * Kept only in memory; nothing here persists it.
	 */
	private int mode;
	
	private boolean hasWidget = false;
	/**
	 * Bit set changed by addFlag and toggleFlag and tested by hasFlag; it is not persisted, so it
	 * starts at 0 in each process.
	 */
	private int flags = 0;
	/**
	 * Status values below are memory-only; only the setters for pendingUpdates, lastStatusCode and
	 * lastErrorCode call sendRefresh, while the text setters do not.
	 */
	private int pendingUpdates = 0;
	private String lastStatus = "";
	private int lastStatusCode = 0;
	private String lastMessage = "";
	private int lastErrorCode = 0;
	private String lastError = "";

	@SuppressLint("HandlerLeak") 
	protected Handler handler;
	
	/**
	 * In-memory value returned until hasNoAds() loads the preference; the preference default on
	 * load is false, not this initializer.
	 */
	private boolean hasNoAds = true;
	private boolean loggedIn = false;
	private ActionCallback callback = null;
	/**
	 * -1 marks "not read yet"; getLocationId replaces it on first use.
	 */
	private int locationId = -1;
	/**
	 * null marks "not read yet"; once read it holds the stored string or "" and is never re-read.
	 */
	private String deviceId = null;
	private boolean hasWidgetLoaded = false;
	private boolean hasNoAdsLoaded = false;
	/**
	 * Overwritten on every isNeedsLogin call from whether a session id exists.
	 */
	private boolean needsLogin = true;
	private boolean metric;
	private boolean metricLoaded = false;
	private String carBtMac = null;
	private String carBtName = null;
	/**
	 * Each setting from here on pairs a value with a ...Loaded flag: the getter reads the
	 * preference once and then serves the field, and the setter calls the getter first, which
	 * forces the load before comparing and writing.
	 */
	private boolean updateOnStop = false;
	private boolean updateOnStart = false;
	private boolean updateOnStopLoaded = false;
	private boolean updateOnStartLoaded = false;
	private boolean storeLocation = true;
	private boolean storeLocationLoaded = false;
	private boolean updateOnChargeDetached = false;
	private boolean updateOnChargeDetachedLoaded = false;

	/**
	 * Stored as an index (0, 1 or other), not minutes; getUpdateOnStopDelayMillis and
	 * getUpdateOnStartDelayMillis map it to 2, 5 or 10 minutes.
	 */
	private int updateOnStopDelay = 1;
	private int updateOnStartDelay = 1;
	private boolean updateOnStopDelayLoaded = false;
	private boolean updateOnStartDelayLoaded = false;
	/**
	 * Index mapped by getUpdateOnChargeDelayMillis; the default 2 falls in the 3-hour branch.
	 */
	private int updateOnChargeDelay = 2;
	private boolean updateOnChargeDelayLoaded = false;

	/**
	 * Because stopTimeLoaded starts false, getStopTime replaces this initial value with the stored
	 * one (or -1) before it is ever returned, unless setStopTime ran first.
	 */
	private long stopTime = SystemClock.elapsedRealtime();
	private boolean stopTimeLoaded = false;
	/**
	 * null means no location; in preferences that is stored as -1000 for latitude, longitude and
	 * accuracy.
	 */
	private LocationFix homeLocation = null;
	private boolean homeLocationLoaded = false;
	private LocationFix stopLocation = null;
	private boolean stopLocationLoaded = false;
	private String stopAddress = null;
	
	private boolean updateOnFailed = false;
	private boolean updateOnFailedLoaded = false;

	/**
	 * Guard used by retryFailedUpdate so a retry is scheduled only once until the flag is cleared.
	 */
	private boolean lastUpdateFailed = false;
	private boolean lastUpdateFailedLoaded = false;

	private boolean alarmMaxDuration = false;
	private boolean alarmMaxDurationLoaded = false;
	/**
	 * Minutes after stopping at which the parked alarm should sound; 0 by default, which in
	 * rescheduleAlarms means no alarm can be scheduled.
	 */
	private long alarmMinutesParked = 0;
	private boolean alarmMinutesParkedLoaded = false;
	private boolean alarmParked = false;
	private boolean alarmParkedLoaded = false;
	private long alarmMinutesParkedPlugged = 0;
	private boolean alarmMinutesParkedPluggedLoaded = false;
	private boolean alarmParkedPlugged = false;
	private boolean alarmParkedPluggedLoaded = false;
	/**
	 * When true, rescheduleAlarms suppresses the alarm while the stop location is within 500 m of
	 * home.
	 */
	private boolean alarmParkedAwayHome = true;
	private boolean alarmParkedAwayHomeLoaded = false;

	/**
	 * This initializer is never returned: every path goes through isGoogleDrive, which loads the
	 * preference with default false first.
	 */
	private boolean googleDrive = true;
	private boolean googleDriveLoaded = false;
	private String fileId = null;
	
	/**
	 * vins and nicknames are parallel arrays of the same length when allocated; selectedVin
	 * indexes into vins, with -1 meaning "not read yet".
	 */
	private int selectedVin = -1;
	private String[] vins = null;
	private String[] nicknames = null;

	/**
	 * null stands both for "not read yet" and "no session", so getSessionId re-reads preferences
	 * on every call while no session is stored.
	 */
	private String sessionId = null;

	private final int version = 1;

	/**
	 * The handler exists from construction, before onCreate, so sendRefresh can be called as soon
	 * as the object exists.
	 */
	public App() {
		handler = new AppMessageHandler(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Must run before any call that uses the static tracker.
		initAnalytics();
	}
	
	/**
	 * Posts an empty message with what = 1 to the handler; the message carries no data, so
	 * receivers must read the current fields themselves.
	 */
	public void sendRefresh() {
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Each field is wrapped in double quotes and followed by ';', then the last ';' is cut and a
	 * newline added. Example: event text "Home" with data "a" and "b" gives
	 * "<date>";"Home";"a";"b" plus a newline; with no data it ends after "Home". Quotes inside
	 * data are copied as they are.
	 */
	public String formatLogLine(Date date, int event, String... data) {
		String logLine = "\"" + date.toString() + "\";\"" + getString(event) + "\";";
		for (String dataElement : data) {
			logLine += "\"" + dataElement + "\";";
		}
		return logLine.substring(0, logLine.length() - 1) + "\n";
	}
	
	/**
	 * Does nothing unless the Google Drive option is on; otherwise it hands the formatted line to
	 * LMBroadcastReceiver as a LOG_EVENT broadcast through an alarm set for the current time.
	 * Failures are only logged.
	 */
	public void logEvent(Date date, int event, String... data) {
		if (isGoogleDrive()) {
			String logLine = formatLogLine(date, event, data);
		    
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		    Intent serviceIntent = new Intent(this, LMBroadcastReceiver.class);

		    serviceIntent.setAction("no.calnenix.leafmanager.LOG_EVENT");
		    serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			serviceIntent.putExtra("no.calnenix.leafmanager.LogLine", logLine);
			
		    try {
			    // The request code is the current time cut to int, so lines logged in different
			    // milliseconds get distinct PendingIntents and FLAG_UPDATE_CURRENT does not
			    // overwrite an earlier line's extra. Two calls in the same millisecond share one.
			    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
		    } catch (Exception e) {
		        Log.d("LeafManager logLine", "no.calnenix.leafmanager.LOG_EVENT: RunTimeException: " + e);
		    }
		}
	}

	/**
	 * Cached once it is not -1. A missing preference gives 1, and stored values above 4 are
	 * clamped, so a stored 7 is returned as 4 ("NMA" in getLocationCode).
	 */
	public int getLocationId() {
		if (locationId != -1)
			return locationId;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		locationId = prefs.getInt("locationId", 1); 
		if (locationId > 4)
			locationId = 4;
		return locationId;
	}

	/**
	 * Stores the value as given, without the clamp that getLocationId applies on reading.
	 */
	public void setLocationId(int locationId) {
		this.locationId = locationId;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putInt("locationId", locationId);
		editor.commit();
	}

	/**
	 * Maps ids 0 to 4 to region codes; any other id, such as a negative stored value, yields "".
	 */
	public String getLocationCode() {
		switch (getLocationId()) {
		case 1:
			return "NNA";
		case 0:
			return "NE";
		case 3:
			return "NCI";
		case 2:
			return "NML";
		case 4:
			return "NMA";
		default:
			return "";
		}
	}

	/**
	 * Inverse of getLocationCode. An unknown or null code leaves locationId at -1, so nothing is
	 * stored and the previous setting stays.
	 */
	public void setLocationCode(String locationCode) {
		Integer locationId = -1;
		if ("NNA".equals(locationCode)) {
			locationId = 1;
		} else if ("NE".equals(locationCode)) {
			locationId = 0;
		} else if ("NCI".equals(locationCode)) {
			locationId = 3;
		} else if ("NML".equals(locationCode)) {
			locationId = 2;
		} else if ("NMA".equals(locationCode)) {
			locationId = 4;
		}
		if (locationId != -1)
			setLocationId(locationId);
	}

	public String getStoredDeviceId() {
		if (deviceId != null)
			return deviceId;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		deviceId = prefs.getString("deviceId", ""); 
		return deviceId;
	}

	/**
	 * "" when no device has been stored. Passing null to the setter removes the preference key, so
	 * the next process reads "" again.
	 */
	public String getCarBtMac() {
		if (carBtMac != null)
			return carBtMac;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		carBtMac = prefs.getString("carBTMac", ""); 
		return carBtMac;
	}

	public void setCarBtMac(String carBtMac) {
		this.carBtMac = carBtMac;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putString("carBTMac", carBtMac);
		editor.commit();
	}

	public String getCarBtName() {
		if (carBtName != null)
			return carBtName;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		carBtName = prefs.getString("carBTName", ""); 
		return carBtName;
	}

	public void setCarBtName(String carBtName) {
		this.carBtName = carBtName;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putString("carBTName", carBtName);
		editor.commit();
	}

	public ActionCallback getCallback() {
		return callback;
	}

	public void setCallback(ActionCallback callback) {
		this.callback = callback;
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Logging in calls refreshMainActivity, which dereferences mainActivity, so setMainActivity
	 * must have run before setLoggedIn(true).
	 */
	public void setLoggedIn(boolean isLoggedIn) {
		this.loggedIn = isLoggedIn;
		if (isLoggedIn)
			refreshMainActivity();
	}
	
	/**
	 * The preference is consulted only while logged out and only once; after login the in-memory
	 * value from setHasNoAds is returned. The setter never writes preferences.
	 */
	public boolean hasNoAds() {
		if (!loggedIn && !hasNoAdsLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			hasNoAds = prefs.getBoolean("hasNoAds", false);
			hasNoAdsLoaded = true;
		}
		return hasNoAds;
	}

	/**
	 * Only a true value marks the field loaded. A false set while logged out and before the first
	 * load can therefore be replaced by the stored preference on the next hasNoAds call.
	 */
	public void setHasNoAds(boolean hasNoAds) {
		if (hasNoAds)
			hasNoAdsLoaded = true;
		this.hasNoAds = hasNoAds;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * True if any bit of the mask is set. Example: flags 0b0101 with mask 0b0110 shares bit
	 * 0b0100, so the result is true.
	 */
	public Boolean hasFlag(int flag) {
		if ((flags & flag) != 0)
			return true;
		else
			return false;
	}

	public void addFlag(int flag) {
		flags = flags | flag;
	}

	/**
	 * XOR flips exactly the mask's bits; calling twice with the same mask restores the original
	 * flags.
	 */
	public void toggleFlag(int flag) {
		flags = flags ^ flag;
	}

	/**
	 * Same load rule as hasNoAds: the preference is read once, only while logged out, and the
	 * setter does not persist.
	 */
	public boolean hasWidget() {
		if (!loggedIn && !hasWidgetLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			hasWidget = prefs.getBoolean("hasWidget", false);
			hasWidgetLoaded = true;
		}
		return hasWidget;
	}

	public void setHasWidget(boolean hasWidget) {
		if (hasWidget)
			hasWidgetLoaded = true;
		this.hasWidget = hasWidget;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getUsername() {
		if (this.username != null)
			return this.username;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.username = prefs.getString("username", "");
		return this.username;
	}

	/**
	 * With persist false the value lives only until the process ends; the next process reads the
	 * stored value again.
	 */
	public void setUsername(String username, boolean persist) {
		this.username = username;
		if (persist) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = prefs.edit();
			editor.putString("username", username);
			editor.commit();
		}
	}

	public String getPassword() {
		if (this.password != null)
			return this.password;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.password = prefs.getString("password", "");
		return this.password;
	}

	/**
	 * Same caching as setUsername; the value is written to preferences as plain text when persist
	 * is true.
	 */
	public void setPassword(String password, boolean persist) {
		this.password = password;
		if (persist) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = prefs.edit();
			editor.putString("password", password);
			editor.commit();
		}
	}

	public String getSessionId() {
		if (this.sessionId != null)
			return this.sessionId;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.sessionId = prefs.getString("sessionid", null);
		return this.sessionId;
	}

	/**
	 * setSessionId(null, true) removes the stored key, which is how setNeedsLogin(true) forces a
	 * new login.
	 */
	public void setSessionId(String sessionId, boolean persist) {
		this.sessionId = sessionId;
		if (persist) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = prefs.edit();
			editor.putString("sessionid", sessionId);
			editor.commit();
		}
	}

	/**
	 * The stored index defaults to 0 and is cached once read.
	 */
	public int getSelectedVin() {
		if (selectedVin == -1) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			selectedVin = prefs.getInt("selectedVin", 0);
		}
		return selectedVin;
	}

	/**
	 * Calls getSelectedVin first so the comparison is against the stored value; preferences are
	 * written only when the index changes.
	 */
	public void setSelectedVin(int selectedVin) {
		if (selectedVin != getSelectedVin()) {
			this.selectedVin = selectedVin;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = prefs.edit();
			editor.putInt("selectedVin", selectedVin);
			editor.commit();
		}
	}

	/**
	 * Both arrays are stored as Base64 text of Java-serialized String[]. A missing vinArray clears
	 * both arrays. On any decode failure the exception is printed and fields assigned before it
	 * remain: a missing nickArray throws after vins is already replaced, leaving nicknames
	 * unchanged.
	 */
	private void loadVinArrays() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		String vinArray = prefs.getString("vinArray", null);
		if (vinArray == null) {
			vins = null;
			nicknames = null;
			return;
		}
		String nickArray = prefs.getString("nickArray", null);
		try {
			ByteArrayInputStream arrayis = new ByteArrayInputStream(Base64Codec.decode(vinArray.getBytes()));
			@SuppressWarnings("resource")
			ObjectInputStream ois = new ObjectInputStream(arrayis);
			vins = (String[]) ois.readObject();

			arrayis = new ByteArrayInputStream(Base64Codec.decode(nickArray.getBytes()));
			ois = new ObjectInputStream(arrayis);
			nicknames = (String[]) ois.readObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inverse of loadVinArrays. A null vins removes both keys. The commit runs even if
	 * serialization throws, so a vinArray written before a failure on nicknames is still saved.
	 */
	public void saveVinArrays() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		if (vins == null) {
			editor.putString("vinArray", null);
			editor.putString("nickArray", null);
		}
		else {
			try {
				ByteArrayOutputStream arrayos = new ByteArrayOutputStream();
				@SuppressWarnings("resource")
				ObjectOutputStream oos = new ObjectOutputStream(arrayos);
				oos.writeObject(vins);
				editor.putString("vinArray", new String(Base64Codec.encode(arrayos.toByteArray())));

				arrayos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(arrayos);
				oos.writeObject(nicknames);
				editor.putString("nickArray", new String(Base64Codec.encode(arrayos.toByteArray())));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		editor.commit();
	}

	/**
	 * Re-reads preferences on every call, so in-memory edits not yet saved, such as nicknames set
	 * after the last setVin, are discarded.
	 */
	public int getVinCount() {
		loadVinArrays();
		return (vins == null ? 0 : vins.length);
	}

	/**
	 * Replaces both arrays in memory only; nothing is stored until setVin or saveVinArrays runs.
	 */
	public void allocateVinArrays(int count) {
		vins = new String[count];
		nicknames = new String[count];
	}

	/**
	 * Memory-only; the index must be below the allocated count. The value is saved by the next
	 * setVin or saveVinArrays.
	 */
	public void setNickname(String nickname, int index) {
		nicknames[index] = nickname;
	}

	/**
	 * Saves both arrays after every element, so set each nickname before the matching setVin for
	 * it to be persisted.
	 */
	public void setVin(String vin, int index) {
		vins[index] = vin;
		saveVinArrays();
	}

	/**
	 * Does not load first; nicknames is null until loadVinArrays has run (via getVinCount or
	 * getVin on a null vins).
	 */
	public String getNickname(int index) {
		return nicknames[index];
	}

	/**
	 * Loads only when vins is null; if nothing is stored it stays null and the index access
	 * throws.
	 */
	public String getVin(int index) {
		if (vins == null)
			loadVinArrays();
		return vins[index];
	}

	/**
	 * Combines the stored selection with the VIN list; the selected index must be within the
	 * stored array's length.
	 */
	public String getSelectedVinValue() {
		if (vins == null)
			loadVinArrays();
		return vins[getSelectedVin()];
	}

	/**
	 * Returns the field itself, so callers see later loads only if they fetch it again.
	 */
	public String[] getNicknames() {
		return nicknames;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}
	
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public RemoteControlClient getRemoteControlClient() {
		return remoteControlClient;
	}

	public void setRemoteControlClient(RemoteControlClient remoteControlClient) {
		this.remoteControlClient = remoteControlClient;
	}

	public AccountStore getAccountStore() {
		return AccountStore.getInstance();
	}
	
	/**
	 * Maps service and HTTP codes to texts; 404 and 9003 share the session timeout text. Any other
	 * code, for example 1234, gives the unknown-error text followed by " (1234)".
	 */
	public String getLoginErrorMessage(int code) {
		String message;
		switch (code) {
		case 404:
		case 9003:
			message = getString(R.string.session_timeout_error);
			break;
		case -2010:
		case 9001:
			message = getString(R.string.wrong_username_or_password);
			break;
		case 9002:
			message = getString(R.string.popup_login_error_9002);
			break;
		case 9004:
			message = getString(R.string.popup_login_error_9004);
			break;
		default:
			message = getString(R.string.unknown_error) + " (" + code + ")";
		}
		return message;
	}

	/**
	 * Uses an ApiException's own message, or maps its code when that message is null. Other
	 * throwables are unwrapped, then turned into a connection error text or an unknown-error text
	 * naming the exception class and message. Any failure while building the text, such as a null
	 * tracker before onCreate, falls back to the plain unknown-error text.
	 */
	public String getErrorMessage(Throwable throwable) {
		String message;

		try { 
			if (throwable instanceof ApiException) {
				message = ((ApiException)throwable).getErrorMessage();
				if (message == null) {
					int code = ((ApiException)throwable).getErrorCode();
					message = getLoginErrorMessage(code);
				}
			}
			else {
				// Peels RuntimeException wrappers until the cause is not a RuntimeException or
				// there is no distinct cause. Example: RuntimeException wrapping ConnectException
				// stops at ConnectException and yields the connection error text.
				while (throwable instanceof RuntimeException && throwable.getCause() != null && throwable.getCause() != throwable) {
					throwable = throwable.getCause();
				}
				if (throwable instanceof ConnectException) {
					message = getString(R.string.connection_error);
				}
				else {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					throwable.printStackTrace(pw);
					String stackTrace = sw.getBuffer().toString();

					// Send exception to Google Analytics
			        Tracker t = App.getTracker(); 
			        // Reports the full stack trace as a non-fatal exception, because the second
			        // argument is false.
			        t.send(MapBuilder
			                .createException(stackTrace, Boolean.valueOf(false))
			               .build());

					message = getString(R.string.unknown_error) + " (" + throwable.getClass().getSimpleName() + " : " + throwable.getMessage() + ")";
				}
			}
		} catch (Exception ex) {
			message = getString(R.string.unknown_error);
		}
		return message;
	}

	/**
	 * Defaults to false when the preference is missing.
	 */
	public boolean isMetric() {
		if (!metricLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			metric = prefs.getBoolean("metric", false);
			metricLoaded = true;
		}
		return metric;
	}

	public void setMetric(boolean metric) {
		if (metric != isMetric()) {
			this.metric = metric;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = prefs.edit();
			editor.putBoolean("metric", metric);
			editor.commit();
		}
	}

	public String formatDateTime(Date date) {
		return formatDateTimeOption(date, true);
	}
	
	@SuppressLint("SimpleDateFormat") 
	public String formatDateTimeOption(Date date, boolean showDay) {
		String dateString = "";
		try {
			if (date != null) {
				if (showDay) {
					String dateFormatString = Settings.System.getString(getContentResolver(),
						    Settings.System.DATE_FORMAT);
					final java.text.DateFormat dateFormat;					    
					if (TextUtils.isEmpty(dateFormatString)) {
					    dateFormat = DateFormat.getDateFormat(this);
					} else {
					    dateFormat = new SimpleDateFormat(dateFormatString);
					}
					
					Date now = new Date();
					// Comparing formatted dates ignores time of day. Example: a date at 23:00
					// checked at 01:00 the next day formats like now minus 24 hours, so it gets
					// the yesterday label.
					Date yesterday = new Date(now.getTime() - 24 * 60 * 60 * 1000);
					Date tomorrow = new Date(now.getTime() + 24 * 60 * 60 * 1000);
					if (dateFormat.format(date).equals(dateFormat.format(now))) {
						dateString = getString(R.string.today_format);
					} else if (dateFormat.format(date).equals(dateFormat.format(yesterday))) {
						dateString = getString(R.string.yesterday_format);
					} else if (dateFormat.format(date).equals(dateFormat.format(tomorrow))) {
						dateString = getString(R.string.tomorrow_format);
					} else {
						dateString = dateFormat.format(date);
					}
				}
				// If formatting throws, the method returns whatever was built before the failure:
				// "" if the date part failed, or the date part alone if the time part failed.
				java.text.DateFormat timeFormat = DateFormat.getTimeFormat(this);
				dateString = dateString + " " + timeFormat.format(date); 
			}
		} catch (Exception ex) {
			// Ignore - we're using default empty value
		}
		return dateString;
	}

	/**
	 * Always derived from whether a session id is stored; the field's previous value is ignored.
	 */
	public boolean isNeedsLogin() {
		if (getSessionId() != null)
			needsLogin = false;
		else
			needsLogin = true;
		return needsLogin;
	}

	/**
	 * Setting true clears the persisted session. Setting false only changes the field, which
	 * isNeedsLogin recomputes from the session id anyway.
	 */
	public void setNeedsLogin(boolean needsLogin) {
		if (needsLogin)
			setSessionId(null, true);
		this.needsLogin = needsLogin;
	}

	public int getPendingUpdates() {
		return pendingUpdates;
	}

	/**
	 * Each of these three setters posts a refresh so the UI can redraw the new value.
	 */
	public void setPendingUpdates(int pendingUpdates) {
		this.pendingUpdates = pendingUpdates;
		sendRefresh();		
	}

	public String getLastStatus() {
		return lastStatus;
	}

	public void setLastStatusRes(int resId) {
		setLastStatus(getString(resId));
	}

	public void setLastStatus(String lastStatus) {
		this.lastStatus = lastStatus;
	}

	public int getLastStatusCode() {
		return lastStatusCode;
	}

	public void setLastStatusCode(int lastStatusCode) {
		this.lastStatusCode = lastStatusCode;
		sendRefresh();		
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getLastErrorCode() {
		return lastErrorCode;
	}

	public void setLastErrorCode(int lastErrorCode) {
		this.lastErrorCode = lastErrorCode;
		sendRefresh();		
	}

	public String getLastError() {
		return lastError;
	}

	public void setLastErrorRes(int errorResId) {
		setLastError(getString(errorResId));
	}

	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

	/**
	 * The alarm getters below follow the lazy-load rule. The setters return early when the value
	 * is unchanged, so an unchanged value never triggers a commit.
	 */
	public boolean isAlarmMaxDuration() {
		if (!alarmMaxDurationLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			alarmMaxDuration = prefs.getBoolean("alarmMaxDuration", false);
			alarmMaxDurationLoaded = true;
		}
		return alarmMaxDuration;
	}

	public void setAlarmMaxDuration(boolean alarmMaxDuration) {
		if (alarmMaxDuration == isAlarmMaxDuration()) return;
		this.alarmMaxDuration = alarmMaxDuration;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("alarmMaxDuration", alarmMaxDuration);
		editor.commit();
	}

	/**
	 * Threshold in minutes; rescheduleAlarms multiplies it by 60 and compares it with the seconds
	 * since the stop.
	 */
	public void setAlarmMinutesParked(long alarmMinutesParked) {
		if (alarmMinutesParked == getAlarmMinutesParked())
			return;
		this.alarmMinutesParked = alarmMinutesParked;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putLong("alarmMinutesParked", alarmMinutesParked);
		editor.commit();
	}

	public long getAlarmMinutesParked() {
		if (!alarmMinutesParkedLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			alarmMinutesParked = prefs.getLong("alarmMinutesParked", 0);
			alarmMinutesParkedLoaded = true;
		}
		return alarmMinutesParked;
	}

	public boolean isAlarmParked() {
		if (!alarmParkedLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			alarmParked = prefs.getBoolean("alarmParked", false);
			alarmParkedLoaded = true;
		}
		return alarmParked;
	}

	public void setAlarmParked(boolean alarmParked) {
		if (alarmParked == isAlarmParked()) return;
		this.alarmParked = alarmParked;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("alarmParked", alarmParked);
		editor.commit();
	}

	/**
	 * Plugged-in counterpart of alarmMinutesParked, used when the charge status shows a cable
	 * connected after the stop.
	 */
	public void setAlarmMinutesParkedPlugged(long alarmMinutesParkedPlugged) {
		if (alarmMinutesParkedPlugged == getAlarmMinutesParkedPlugged())
			return;
		this.alarmMinutesParkedPlugged = alarmMinutesParkedPlugged;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putLong("alarmMinutesParkedPlugged", alarmMinutesParkedPlugged);
		editor.commit();
	}

	public long getAlarmMinutesParkedPlugged() {
		if (!alarmMinutesParkedPluggedLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			alarmMinutesParkedPlugged = prefs.getLong("alarmMinutesParkedPlugged", 0);
			alarmMinutesParkedPluggedLoaded = true;
		}
		return alarmMinutesParkedPlugged;
	}

	public boolean isAlarmParkedPlugged() {
		if (!alarmParkedPluggedLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			alarmParkedPlugged = prefs.getBoolean("alarmParkedPlugged", false);
			alarmParkedPluggedLoaded = true;
		}
		return alarmParkedPlugged;
	}

	public void setAlarmParkedPlugged(boolean alarmParkedPlugged) {
		if (alarmParkedPlugged == isAlarmParkedPlugged()) return;
		this.alarmParkedPlugged = alarmParkedPlugged;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("alarmParkedPlugged", alarmParkedPlugged);
		editor.commit();
	}

	/**
	 * Defaults to true when the preference is missing.
	 */
	public boolean isAlarmParkedAwayHome() {
		if (!alarmParkedAwayHomeLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			alarmParkedAwayHome = prefs.getBoolean("alarmParkedAwayHome", true);
			alarmParkedAwayHomeLoaded = true;
		}
		return alarmParkedAwayHome;
	}

	public void setAlarmParkedAwayHome(boolean alarmParkedAwayHome) {
		if (alarmParkedAwayHome == isAlarmParkedAwayHome()) return;
		this.alarmParkedAwayHome = alarmParkedAwayHome;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("alarmParkedAwayHome", alarmParkedAwayHome);
		editor.commit();
	}

	/**
	 * The update-on-stop and update-on-start flags are only stored here; other classes act on
	 * them.
	 */
	public boolean isUpdateOnStop() {
		if (!updateOnStopLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			updateOnStop = prefs.getBoolean("updateOnStop", false);
			updateOnStopLoaded = true;
		}
		return updateOnStop;
	}

	public void setUpdateOnStop(boolean updateOnStop) {
		if (updateOnStop == isUpdateOnStop())
			return;
		this.updateOnStop = updateOnStop;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("updateOnStop", updateOnStop);
		editor.commit();
	}

	public boolean isUpdateOnStart() {
		if (!updateOnStartLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			updateOnStart = prefs.getBoolean("updateOnStart", false);
			updateOnStartLoaded = true;
		}
		return updateOnStart;
	}

	public void setUpdateOnStart(boolean updateOnStart) {
		if (updateOnStart == isUpdateOnStart())
			return;
		this.updateOnStart = updateOnStart;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("updateOnStart", updateOnStart);
		editor.commit();
	}

	/**
	 * Defaults to true when the preference is missing.
	 */
	public boolean isStoreLocation() {
		if (!storeLocationLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			storeLocation = prefs.getBoolean("storeLocation", true);
			storeLocationLoaded = true;
		}
		return storeLocation;
	}

	public void setStoreLocation(boolean storeLocation) {
		if (storeLocation == isStoreLocation())
			return;
		this.storeLocation = storeLocation;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("storeLocation", storeLocation);
		editor.commit();
	}

	/**
	 * Read and written under the same key, "updateOnChargeDeteched"; both places must keep that
	 * exact spelling or the stored value is lost.
	 */
	public boolean isUpdateOnChargeDetached() {
		if (!updateOnChargeDetachedLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			updateOnChargeDetached = prefs.getBoolean("updateOnChargeDeteched", false);
			updateOnChargeDetachedLoaded = true;
		}
		return updateOnChargeDetached;
	}

	public void setUpdateOnChargeDetached(boolean updateOnChargeDetached) {
		if (updateOnChargeDetached == isUpdateOnChargeDetached())
			return;
		this.updateOnChargeDetached = updateOnChargeDetached;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("updateOnChargeDeteched", updateOnChargeDetached);
		editor.commit();
	}

	public int getUpdateOnStopDelay() {
		if (!updateOnStopDelayLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			updateOnStopDelay = prefs.getInt("updateOnStopDelay", 1);
			updateOnStopDelayLoaded = true;
		}
		return updateOnStopDelay;
	}

	/**
	 * Example: index 0 gives 120,000 ms (2 minutes), index 2 gives 600,000 ms (10 minutes), and
	 * every other index, including the default 1, gives 300,000 ms (5 minutes).
	 */
	public long getUpdateOnStopDelayMillis() {
		long millis;
		switch (getUpdateOnStopDelay()) {
			case 0: millis = 2L * 60L * 1000L; break;
			case 2: millis = 10L * 60L * 1000L; break;
			default: millis = 5L * 60L * 1000L; break;
		}
		return millis;
	}

	public void setUpdateOnStopDelay(int updateOnStopDelay) {
		if (updateOnStopDelay == getUpdateOnStopDelay())
			return;
		this.updateOnStopDelay = updateOnStopDelay;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putInt("updateOnStopDelay", updateOnStopDelay);
		editor.commit();
	}

	public int getUpdateOnStartDelay() {
		if (!updateOnStartDelayLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			updateOnStartDelay = prefs.getInt("updateOnStartDelay", 1);
			updateOnStartDelayLoaded = true;
		}
		return updateOnStartDelay;
	}

	/**
	 * Same index mapping as getUpdateOnStopDelayMillis: 0 gives 2 minutes, 2 gives 10 minutes,
	 * anything else gives 5 minutes.
	 */
	public long getUpdateOnStartDelayMillis() {
		long millis;
		switch (getUpdateOnStartDelay()) {
			case 0: millis = 2L * 60L * 1000L; break;
			case 2: millis = 10L * 60L * 1000L; break;
			default: millis = 5L * 60L * 1000L; break;
		}
		return millis;
	}

	public void setUpdateOnStartDelay(int updateOnStartDelay) {
		if (updateOnStartDelay == getUpdateOnStartDelay())
			return;
		this.updateOnStartDelay = updateOnStartDelay;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putInt("updateOnStartDelay", updateOnStartDelay);
		editor.commit();
	}

	public int getUpdateOnChargeDelay() {
		if (!updateOnChargeDelayLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			updateOnChargeDelay = prefs.getInt("updateOnChargeDelay", 2);
			updateOnChargeDelayLoaded = true;
		}
		return updateOnChargeDelay;
	}

	/**
	 * Index 0 gives 3,600,000 ms (1 hour), 1 gives 7,200,000 ms (2 hours), and anything else,
	 * including the default 2, gives 10,800,000 ms (3 hours).
	 */
	public long getUpdateOnChargeDelayMillis() {
		long millis;
		switch (getUpdateOnChargeDelay()) {
			case 0: millis = 60L * 60L * 1000L; break;
			case 1: millis = 2L * 60L * 60L * 1000L; break;
			default: millis = 3L * 60L * 60L * 1000L; break;
		}
		return millis;
	}

	public void setUpdateOnChargeDelay(int updateOnChargeDelay) {
		if (updateOnChargeDelay == getUpdateOnChargeDelay())
			return;
		this.updateOnChargeDelay = updateOnChargeDelay;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putInt("updateOnChargeDelay", updateOnChargeDelay);
		editor.commit();
	}

	/**
	 * Marks the value loaded so the stored copy is not read again. rescheduleAlarms subtracts it
	 * from System.currentTimeMillis and wraps it in a Date, so it is treated as wall-clock epoch
	 * milliseconds.
	 */
	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putLong("stopTime", stopTime);
		editor.commit();
		
		stopTimeLoaded = true;
	}

	/**
	 * -1 means no stop recorded; rescheduleAlarms returns early for any negative value.
	 */
	public long getStopTime() {
		if (!stopTimeLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			stopTime = prefs.getLong("stopTime", -1);
			stopTimeLoaded = true;
		}
		return stopTime;
	}

	/**
	 * Coordinates are stored as floats, so reloaded values carry float precision. Only accuracy is
	 * checked against the -1000 sentinel to decide between a fix and null.
	 */
	public LocationFix getHomeLocation() {
		if (!homeLocationLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			double lat = prefs.getFloat("homeLat", -1000f);
			double lng = prefs.getFloat("homeLng", -1000f);
			float acc = prefs.getFloat("homeAcc", -1000f);
			if (acc != -1000)
				homeLocation = new LocationFix(lat, lng, acc);
			else
				homeLocation = null;
			homeLocationLoaded = true;
		}
		return homeLocation;
	}

	/**
	 * null clears the home location by writing the sentinels. A real location is also logged,
	 * which happens only when the Drive option is on. The same toast is shown in both cases.
	 * Unlike setStopLocation, this does not reschedule alarms.
	 */
	public void setHomeLocation(Location location) {
		if (location != null) {
			homeLocation = new LocationFix(location.getLatitude(), location.getLongitude(), location.getAccuracy());
			homeLocationLoaded = true;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = prefs.edit();
			editor.putFloat("homeLng", (float)location.getLongitude());
			editor.putFloat("homeLat", (float)location.getLatitude());
			editor.putFloat("homeAcc", location.getAccuracy());
			editor.commit();
			logEvent(new Date(), R.string.event_home_location, "Lat:" + location.getLatitude() + ",Lng: " + location.getLongitude() + ",Acc: " + location.getAccuracy());
		} else {
			homeLocation = null;
			homeLocationLoaded = true;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = prefs.edit();
			editor.putFloat("homeLng", -1000);
			editor.putFloat("homeLat", -1000);
			editor.putFloat("homeAcc", -1000);
			editor.commit();
		}
		Toast.makeText(this, R.string.home_location_set, Toast.LENGTH_LONG).show();

		if (mainActivity != null)
			mainActivity.refreshAds();
	}

	public LocationFix getStopLocation() {
		if (!stopLocationLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			double lat = prefs.getFloat("stopLat", -1000f);
			double lng = prefs.getFloat("stopLng", -1000f);
			float acc = prefs.getFloat("stopAcc", -1000f);
			if (acc != -1000)
				stopLocation = new LocationFix(lat, lng, acc);
			else
				stopLocation = null;
			stopLocationLoaded = true;
		}
		return stopLocation;
	}

	/**
	 * Persists the fix and, on API 9 or later when a geocoder is present, starts a GeocodeTask for
	 * it. A null clears the stored fix and the address, and clearing the address logs an event
	 * too. Both paths end by rescheduling alarms so the home-distance check uses the new stop.
	 */
	public void setStopLocation(Location location) {
		if (location != null) {
			stopLocation = new LocationFix(location.getLatitude(), location.getLongitude(), location.getAccuracy());
			stopLocationLoaded = true;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = prefs.edit();
			editor.putFloat("stopLng", (float)location.getLongitude());
			editor.putFloat("stopLat", (float)location.getLatitude());
			editor.putFloat("stopAcc", location.getAccuracy());
			editor.commit();
			logEvent(new Date(), R.string.event_location, "Lat: " + location.getLatitude() + ",Lng: " + location.getLongitude() + ",Acc: " + location.getAccuracy());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
					&& Geocoder.isPresent()) {
				GeocodeTask geocodeTask = new GeocodeTask(this, this);
				geocodeTask.execute(new Location[]{location}); 
			}
		} else {
			stopLocation = null;
			stopLocationLoaded = true;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = prefs.edit();
			editor.putFloat("stopLng", -1000);
			editor.putFloat("stopLat", -1000);
			editor.putFloat("stopAcc", -1000);
			editor.commit();
			setStopAddress("");
		}
		rescheduleAlarms();

		if (mainActivity != null)
			mainActivity.refreshAds();
	}

	public String getStopAddress() {
		if (stopAddress != null)
			return stopAddress;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		stopAddress = prefs.getString("stopAddress", ""); 
		return stopAddress;
	}

	/**
	 * Every call, including the "" written when the stop location is cleared, commits and logs an
	 * event.
	 */
	public void setStopAddress(String stopAddress) {
		this.stopAddress = stopAddress;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putString("stopAddress", stopAddress);
		editor.commit();
		logEvent(new Date(), R.string.event_address, stopAddress);
	}

	public boolean isUpdateOnFailed() {
		if (!updateOnFailedLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			updateOnFailed = prefs.getBoolean("updateOnFailed", false);
			updateOnFailedLoaded = true;
		}
		return updateOnFailed;
	}

	public void setUpdateOnFailed(boolean updateOnFailed) {
		if (updateOnFailed == isUpdateOnFailed())
			return;
		this.updateOnFailed = updateOnFailed;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("updateOnFailed", updateOnFailed);
		editor.commit();
	}

	/**
	 * Set by retryFailedUpdate; while true, further retries are skipped.
	 */
	public boolean isLastUpdateFailed() {
		if (!lastUpdateFailedLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			lastUpdateFailed = prefs.getBoolean("lastUpdateFailed", false);
			lastUpdateFailedLoaded = true;
		}
		return lastUpdateFailed;
	}

	public void setLastUpdateFailed(boolean lastUpdateFailed) {
		if (lastUpdateFailed == isLastUpdateFailed())
			return;
		this.lastUpdateFailed = lastUpdateFailed;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("lastUpdateFailed", lastUpdateFailed);
		editor.commit();
	}

	public boolean isGoogleDrive() {
		if (!googleDriveLoaded) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			googleDrive = prefs.getBoolean("googleDrive", false);
			googleDriveLoaded = true;
		}
		return googleDrive;
	}

	public void setGoogleDrive(boolean googleDrive) {
		if (googleDrive == isGoogleDrive())
			return;
		this.googleDrive = googleDrive;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putBoolean("googleDrive", googleDrive);
		editor.commit();
	}

	public String getFileId() {
		if (fileId != null)
			return fileId;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		fileId = prefs.getString("fileId", ""); 
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putString("fileId", fileId);
		editor.commit();
	}

	/**
	 * Precondition: mainActivity must be set, since there is no null check here.
	 */
	private void refreshMainActivity() {
		mainActivity.refreshAds();
	}

	/**
	 * The immediate commands use request code 0 with delay 0, so each fires at once. A second
	 * command of the same action replaces one not yet delivered.
	 */
	public void sendCarwingsUpdate() {
		scheduleBroadcast("no.calnenix.leafmanager.CARWINGS_UPDATE", 0, 0);
	}
	
	public void sendCarwingsAcOn() {
		scheduleBroadcast("no.calnenix.leafmanager.CARWINGS_ACON", 0, 0);
	}

	public void sendCarwingsAcOff() {
		scheduleBroadcast("no.calnenix.leafmanager.CARWINGS_ACOFF", 0, 0);
	}

	public void sendCarwingsCharge() {
		scheduleBroadcast("no.calnenix.leafmanager.CARWINGS_CHARGE", 0, 0);
	}

	/**
	 * The flags argument is used as the PendingIntent request code, not as intent flags. Intents
	 * with the same action and code match, so a new alarm replaces any pending one. Example:
	 * scheduleUpdate(600000) then scheduleUpdate(300000) leaves only the 5-minute alarm.
	 * RTC_WAKEUP fires at wall-clock now plus millis, even while the device sleeps.
	 */
	public void scheduleBroadcast(String event, int flags, long millis) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    Intent serviceIntent = new Intent(this, LMBroadcastReceiver.class);

	    serviceIntent.setAction(event);
	    serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
	    try {
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, flags, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pendingIntent);
	    } catch (Exception e) {
	        Log.d("LeafManager sendCarwingsEvent", event + ": RunTimeException: " + e);
	    }
	}

	/**
	 * Records an Analytics event whose value is the delay, so onCreate must have initialized the
	 * tracker first.
	 */
	public void scheduleUpdate(long millis) {
        tracker.send(
                MapBuilder
               .createEvent("autocommand", "autoupdate", "scheduled update", millis)
               .build());

		scheduleBroadcast("no.calnenix.leafmanager.CARWINGS_UPDATE", 0, millis);
	}

	/**
	 * Request code 1 matches cancelPlayAlarm, so the two must agree for cancel to find this alarm.
	 */
	public void schedulePlayAlarm(long millis) {
		scheduleBroadcast("no.calnenix.leafmanager.PLAY_ALARM", 1, millis);
	}
	
	/**
	 * Builds an intent equal to schedulePlayAlarm's (same action, component and code 1), so the
	 * resulting PendingIntent matches and cancel removes any pending play alarm.
	 */
	public void cancelPlayAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    Intent serviceIntent = new Intent(this, LMBroadcastReceiver.class);

	    serviceIntent.setAction("no.calnenix.leafmanager.PLAY_ALARM");
	    serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	    try {
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingIntent);
	    } catch (Exception e) {
	        // Ignore
	    }
	}
	
	/**
	 * The alarm fires when the car has been parked longer than the configured minutes, measured
	 * from the stored stop time. Any old alarm is cancelled first, so nothing stays scheduled when
	 * no branch schedules one. Example: threshold 30 minutes, stopped 600 s ago gives (1800 - 600)
	 * * 1000 = 1,200,000 ms. Once the threshold has passed, no alarm is set.
	 */
	public void rescheduleAlarms() {
		cancelPlayAlarm();
		
		long stopTime = getStopTime();
		if (stopTime < 0) return;
		
		long millis = System.currentTimeMillis() - stopTime;
		long seconds = millis / 1000;
		
		AccountStore accountStore = getAccountStore();
        Date chargeTime = accountStore.getUpdated(this);
        LocationFix homeLocation = getHomeLocation();
        // The home check applies only with the option on and a home fix stored. Without a stop
        // fix, the distance test is skipped and scheduling continues.
        if (isAlarmParkedAwayHome() && homeLocation != null) {
        	LocationFix stopLocation = getStopLocation();
        	Location home = new Location("");
        	home.setLatitude(homeLocation.getLatitude());
        	home.setLongitude(homeLocation.getLongitude());
        	Location stop = null;
        	if (stopLocation != null) {
    			stop = new Location("");
    			stop.setLatitude(stopLocation.getLatitude());
    			stop.setLongitude(stopLocation.getLongitude());
        		// parked at home: no alarm
        		if (home.distanceTo(stop) < 500)
        			return;
			}
        }
        // Charge status is used only if the account data was updated after the stop; older data
        // falls back to the plain parked threshold.
        if (chargeTime != null && chargeTime.after(new Date(getStopTime()))) {
        	// Plugged-in state is decided by comparing the status text with the localized "not
        	// connected" string, so the two must come from the same resources.
        	if (accountStore.getStatusText(this).equals(getString(R.string.status_not_connected))) {
        		// not plugged in
            	if (isAlarmParked() && seconds < getAlarmMinutesParked() * 60)
            		schedulePlayAlarm(((getAlarmMinutesParked() * 60) - seconds) * 1000);
        	} else {
        		// plugged in
            	if (isAlarmParkedPlugged() && seconds < getAlarmMinutesParkedPlugged() * 60)
            		schedulePlayAlarm(((getAlarmMinutesParkedPlugged() * 60) - seconds) * 1000);
        	}
        } else {
        	if (isAlarmParked() && seconds < getAlarmMinutesParked() * 60)
        		schedulePlayAlarm(((getAlarmMinutesParked() * 60) - seconds) * 1000);
        }
	}
	
	/**
	 * Runs only when retry-on-failure is enabled and no retry is already flagged. It schedules one
	 * update in 300,000 ms (5 minutes) and sets the flag, which blocks further retries until the
	 * flag is cleared elsewhere.
	 */
	public void retryFailedUpdate() {
		if (!isUpdateOnFailed() || isLastUpdateFailed())
			return;

        tracker.send(
                MapBuilder
               .createEvent("autocommand", "autoupdate", "autoupdate after fail", null)
               .build());

		scheduleUpdate(5 * 60 * 1000);
		setLastUpdateFailed(true);
	}

	/**
	 * Hits are dispatched every 30 seconds, and dry run is off, so they are actually sent.
	 */
	private void initAnalytics() {
    	// enable Analytics
    	analytics = GoogleAnalytics.getInstance(this); 
    	tracker = analytics.getTracker("UA-XXXXXXXX-X");

    	GAServiceManager.getInstance().setLocalDispatchPeriod(30);
        
    	analytics.setDryRun(false);

        analytics.getLogger().setLogLevel(logLevel);
        
        // Configure exception handler and parser to send stack traces to Google Analytics
        ExceptionReporter exceptionReporter = new ExceptionReporter(
        		GoogleAnalytics.getInstance(this).getDefaultTracker(),
                GAServiceManager.getInstance(),
                Thread.getDefaultUncaughtExceptionHandler(),
                this);

        exceptionReporter.setExceptionParser(new StackTraceExceptionParser());
        // The reporter receives the previous default handler when it is built, so installing it
        // afterwards keeps that handler in the chain after reporting.
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
	}

	/**
	 * null until onCreate has run initAnalytics.
	 */
	public static Tracker getTracker() {
		return tracker;
	}
	
}

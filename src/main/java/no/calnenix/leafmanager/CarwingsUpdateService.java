/*
 * Runs as a sticky service that starts a CarwingsUpdateThread on every start command. When
 * app.hasWidget() holds, it also runs in the foreground and may start a location lookup.
 * updateWidgets reads car data from the app's AccountStore and the app's flag and status getters,
 * then rebuilds every LEAFWidgetProvider widget: texts, charge bars, status line and button click
 * intents. A location lookup registers GPS and network listeners and posts a timeout runnable;
 * those objects are constructed with this service, and the package-visible helpers stop providers
 * and pick a location. getBestLastKnownLocation only answers once both provider flags are set,
 * using isBetterLocation to rank two fixes.
 */
package no.calnenix.leafmanager;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;

import unnamed.AccountStore;

public class CarwingsUpdateService extends Service {

	/**
	 * Holds the thread from the latest start command; a previous one that is still alive is
	 * interrupted before it is replaced.
	 */
	Thread updateThread;
	/**
	 * Reassigned for each click target in updateWidgets, so after a pass it holds only the last
	 * PendingIntent created; each RemoteViews keeps the one it was handed.
	 */
	private static PendingIntent widgetClickIntent;
	App app;

	/**
	 * Refreshed from the AccountStore in updateWidgets; a null or zero time leaves the widget's
	 * last-updated label empty.
	 */
	Date lastUpdated = null;
	/**
	 * Clamped to 0..12 right after it is read, but the widget branch may replace it with remaining
	 * / 20 without clamping.
	 */
	int chargeBars = 0;
	/**
	 * Starts at 12 and is overwritten with the stored battery capacity on each updateWidgets; the
	 * bar loop itself draws 12 bars regardless.
	 */
	int maxChargeBars = 12;
	String acStatusText = "";
	String chargeText = "";
	/**
	 * Written through setStatus during each widget pass; when it is not empty it takes the place
	 * of the last-updated text.
	 */
	String statusMessage = "";

	LMBroadcastReceiver receiver = null;
	
	boolean locating = false;
	/**
	 * Set from the start action just before startLocating runs: true for GET_HOME_LOCATION, false
	 * for GET_LOCATION.
	 */
	boolean useHomeLocation = false;
	

	private LocationManager locationManager;
	
	/**
	 * One view id per bar in drawing order; position i is paired with socBarDrawables[i + 1] when
	 * that bar is filled.
	 */
	int[] socBarViewIds = { 
			R.id.ImageViewSOC01,R.id.ImageViewSOC02,R.id.ImageViewSOC03,R.id.ImageViewSOC04,
			R.id.ImageViewSOC05,R.id.ImageViewSOC06,R.id.ImageViewSOC07,R.id.ImageViewSOC08,
			R.id.ImageViewSOC09,R.id.ImageViewSOC10,R.id.ImageViewSOC11,R.id.ImageViewSOC12
			};
			
	/**
	 * Thirteen images: index 0 is the empty bar and index n is the filled image for bar position
	 * n, so each of the 12 positions has its own filled look.
	 */
	int[] socBarDrawables = { 
			R.drawable.empty,R.drawable.filled1,R.drawable.filled2,R.drawable.filled3,
			R.drawable.filled4,R.drawable.filled5,R.drawable.filled6,R.drawable.filled7,
			R.drawable.filled8,R.drawable.filled9,R.drawable.filled10,R.drawable.filled11,
			R.drawable.filled12
			};
	
	int timeoutMinutes = 15;
	/**
	 * Per lookup, true once a provider was off at start or has been given up;
	 * getBestLastKnownLocation returns null until both are true.
	 */
	boolean gpsDisabled = false;
	boolean networkDisabled = false;

	// flag for GPS status
	private boolean gpsEnabled = true;

	// flag for network status
	private boolean networkEnabled = true;
	
	private Location gpsLocation = null;
	private Location networkLocation = null;	
	/**
	 * Cleared at the start of every lookup.
	 */
	Location bestLocation = null;

	/** handler for timeout */
	Handler handler = new Handler();
	
	/**
	 * Reset to 0 at the start of every lookup.
	 */
	int fixCount = 0;
	
	   /**
	    * Posted one second after each startLocating call.
	    */
	   private Runnable locationTimeout = new LocationTimeoutRunnable(this);
	
	/** A {@link LocationListener} for GPS. */
	public final LocationListener gpsListener = new GpsLocationListener(this);

	/** A {@link LocationListener} for the network provider. */
	public final LocationListener networkListener = new NetworkLocationListener(this);


	/**
	 * Interrupts any update thread that is still alive, then starts a fresh one. Only when the app
	 * has a widget does it go foreground with notification id 1 and act on the two location
	 * actions; without a widget those actions are ignored. START_STICKY lets the system restart
	 * the service with a null intent, which is why the intent is checked before its action is
	 * read.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		app = (App) getApplication();

		if (updateThread != null) {
			if (updateThread.isAlive()) {
				// interrupt only asks the old thread to stop, so it may still run briefly
				// alongside the new one.
				updateThread.interrupt();
			}
		}
		updateThread = new CarwingsUpdateThread(this);

		updateThread.start();

		if (app.hasWidget()) {

			Intent notificationIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Always Home for the foreground notification; updateWidgets sends Settings instead
			// when there is no widget.
			notificationIntent.putExtra("TAB", "Home");
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			Notification notification = builder.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("LEAF Manager").setContentText("LEAF Manager")
					.setContentIntent(contentIntent).build();

			// FLAG_NO_CLEAR keeps a clear-all from removing the notification while the service is
			// in the foreground.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			startForeground(1, notification);

			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					// Both checks run, but since contentEquals needs the exact text, an action can
					// match at most one of them.
					if (action.contentEquals("no.calnenix.leafmanager.GET_LOCATION")) {
						useHomeLocation = false;
						startLocating();
					}
					if (action.contentEquals("no.calnenix.leafmanager.GET_HOME_LOCATION")) {
						useHomeLocation = true;
						startLocating();
					}
				}
			}
			
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// updateThread is set on every onStartCommand, so this assumes at least one start happened
		// before the destroy.
		if (updateThread.isAlive())
			updateThread.interrupt();
		receiver = null;
		stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Rebuilds each LEAFWidgetProvider widget from shared state. It first refreshes button
	 * visibility, and disables every button when there is no widget. The AC text and bar count are
	 * computed once. Then, per widget, it sets click intents, texts, bars and the status line
	 * before pushing the views. The status text comes from the app's flag and code getters in a
	 * fixed priority order, so every widget gets the same message.
	 */
	public void updateWidgets() {

		ComponentName carwings = new ComponentName(getPackageName(),
				LEAFWidgetProvider.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(CarwingsUpdateService.this);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(carwings);

		// Lets updateWidgets work even if it runs before onStartCommand has assigned app.
		if (app == null)
			app = (App) getApplication();

		if (app == null)
			return;

		updateWidgetButtons();
		
		if (!app.hasWidget())
			disableAllWidgetButtons();
		
		// accountStore is read on the next line without a null check, so the null test below never
		// protects that first call.
		AccountStore accountStore = app.getAccountStore();
		lastUpdated = accountStore.getUpdated(app);
		acStatusText = "";
		
		if (app.hasWidget()) {
			if (accountStore != null && accountStore.isAcOn(app)) {
				Date acStartDate = accountStore.getAcOnDate(app);
				// AC counts as on only while its start date is under 12 hours old (12*60*60*1000 =
				// 43,200,000 ms); a start 13 hours ago reads as off even when isAcOn is still
				// true.
				if (acStartDate != null
						&& System.currentTimeMillis() - acStartDate.getTime() < 12 * 60 * 60 * 1000) {
					acStatusText = getString(R.string.ac_status_on);
				} else {
					acStatusText = getString(R.string.ac_status_off);
				}
			} else {
				acStatusText = getString(R.string.ac_status_off);
			}
		}
		

		chargeBars = accountStore.getBatteryRemaining(app);
		maxChargeBars = accountStore.getBatteryCapacity(app);

		// Fits the value to the 12 bar views: a stored 15 becomes 12, and -1 becomes 0.
		if (chargeBars < 0)
			chargeBars = 0;
		
		if (chargeBars > 12)
			chargeBars = 12;

		
		for (int widgetId : appWidgetIds) {
			
			
			RemoteViews updateViews = new RemoteViews(getPackageName(),
					R.layout.widget);

			Intent notificationIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Without a widget, a tap opens the Settings tab; otherwise it opens Home.
			if (!app.hasWidget()) notificationIntent.putExtra("TAB", "Settings");
			else notificationIntent.putExtra("TAB", "Home");
			this.widgetClickIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.theWidget,
					this.widgetClickIntent);

			// Each widget button sends its own action to LMBroadcastReceiver under its own request
			// code, 2 to 5; request code 0 is used for the activity intent.
			Intent updateIntent = new Intent(getApplicationContext(),
					LMBroadcastReceiver.class);
			updateIntent.setAction(LEAFWidgetProvider.updateAction);
			this.widgetClickIntent = PendingIntent.getBroadcast(
					getApplicationContext(), 2, updateIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.buttonUpdateWidget,
					this.widgetClickIntent);

			updateIntent = new Intent(getApplicationContext(),
					LMBroadcastReceiver.class);
			updateIntent.setAction(LEAFWidgetProvider.chargeAction);
			this.widgetClickIntent = PendingIntent.getBroadcast(
					getApplicationContext(), 3, updateIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.buttonChargeWidget,
					this.widgetClickIntent);
			
			updateIntent = new Intent(getApplicationContext(),
					LMBroadcastReceiver.class);
			updateIntent.setAction(LEAFWidgetProvider.acOnAction);
			this.widgetClickIntent = PendingIntent.getBroadcast(
					getApplicationContext(), 4, updateIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.buttonACOnWidget,
					this.widgetClickIntent);

			updateIntent = new Intent(getApplicationContext(),
					LMBroadcastReceiver.class);
			updateIntent.setAction(LEAFWidgetProvider.acOffAction);
			this.widgetClickIntent = PendingIntent.getBroadcast(
					getApplicationContext(), 5, updateIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.buttonACOffWidget,
					this.widgetClickIntent);

			// A zero timestamp is treated like no update, so the label is left empty.
			if (app.hasWidget() && lastUpdated != null && lastUpdated.getTime() != 0) {
				updateViews.setTextViewText(R.id.textLastUpdatedWidget,
						getString(R.string.last_updated_short) + " " + app.formatDateTime(lastUpdated));
			} else {
				updateViews.setTextViewText(R.id.textLastUpdatedWidget, "");
			}
			if (app.hasWidget()) {
				updateViews.setTextViewText(R.id.textAcOnOffWidget,
						getString(R.string.ac_status) + " "	+ acStatusText);
			} else {
				updateViews.setTextViewText(R.id.textAcOnOffWidget, "");
			}
			
			// Prefers the display string and falls back to the raw value with a percent sign, so
			// "80" becomes "80%". If both are null, no SOC text is appended and the bar count
			// keeps its clamped value.
			String socText = accountStore.getSocDisplay(app);
			if (socText == null) {
				String socValue = accountStore.getSocValue(app);
				if (socValue != null)
					socText = socValue + "%";
			}
			
			if (app.hasWidget()) {
				chargeText = accountStore.getRemainingRange(app);
				if (socText != null) {
					// As on the home page, the unclamped amount is rescaled by 20 to a bar count.
					chargeBars = accountStore.getBatteryRemaining(app) / 20;
					chargeText = chargeText + " " + socText;
				}
				
				// Fills position i with drawable i + 1 when chargeBars reaches i + 1. With
				// chargeBars 5, positions 0 to 4 get filled1 to filled5 and positions 5 to 11 get
				// the empty image. A count above 12, possible after the division by 20, just fills
				// all bars.
				for (int i = 0; i < 12; i++) {
					// index into socBarDrawables, 0 is the empty bar
					int chargeDrawableID = 0;
					if (chargeBars >= i + 1) chargeDrawableID = i + 1;  
					updateViews.setImageViewResource(socBarViewIds[i], socBarDrawables[chargeDrawableID]);
				}
			}
			else
				chargeText = getString(R.string.Buy_widget);
			updateViews.setTextViewText(R.id.txtChargeWidget, chargeText);

			// Status priority is flag 1, then 96, then 30, and only the first set flag's code is
			// read. In each branch, case -1 shows the stored message and unlisted codes clear the
			// status.
			if (app.hasFlag(1)) {
				int updateStatus = app.getPendingUpdates();
				switch (updateStatus) {
				case 1:
					showStatusResource(R.string.logging_in);
					break;
				case 2:
					showStatusResource(R.string.reading_data);
					break;
				case 3:
					showStatusResource(R.string.updating);
					break;
				case 4:
					showStatusResource(R.string.reading_data);
					break;
				case -1:
					setStatus(app.getLastStatus());
					break;
				default:
					setStatus("");
				}
			} else if (app.hasFlag(96)) {
				int chargeStatus = app.getLastStatusCode();
				switch (chargeStatus) {
				case 1:
					showStatusResource(R.string.logging_in);
					break;
				case 2:
					if (app.hasFlag(32))
						showStatusResource(R.string.starting_charging);
					else {
						showStatusResource(R.string.setting_charging_timer);
					}
					break;
				case -1:
					setStatus(app.getLastMessage());
					break;
				default:
					setStatus("");
				}
			} else if (app.hasFlag(30)) {
				int acStatus = app.getLastErrorCode();
				switch (acStatus) {
				case 1:
					showStatusResource(R.string.logging_in);
					break;
				case 3:
					showStatusResource(R.string.reading_data);
					break;
				case 2:
					if (app.hasFlag(2))
						showStatusResource(R.string.starting_ac);
					else if (app.hasFlag(4))
						showStatusResource(R.string.stopping_ac);
					else if (app.hasFlag(8))
						showStatusResource(R.string.setting_ac_timer);
					else if (app.hasFlag(16))
						showStatusResource(R.string.removing_ac_timer);
					break;
				case -1:
					setStatus(app.getLastMessage());
					break;
				default:
					setStatus("");
				}
			} else if (app.getPendingUpdates() == -1) {
				this.setStatus(app.getLastStatus());
			} else if (app.getLastStatusCode() == -1) {
				this.setStatus(app.getLastMessage());
			} else if (app.getLastErrorCode() == -1) {
				this.setStatus(app.getLastMessage());
			} else {
				setStatus("");
			}
			
			// A non-empty status replaces the last-updated text and is drawn in (100, 100, 255);
			// otherwise the label is drawn white.
			if (!"".equals(this.statusMessage)) {
				updateViews.setTextViewText(R.id.textLastUpdatedWidget, this.statusMessage);
				updateViews.setTextColor(R.id.textLastUpdatedWidget, Color.rgb(100, 100, 255));
			} else {
				updateViews.setTextColor(R.id.textLastUpdatedWidget, Color.WHITE);
			}
			
			appWidgetManager.updateAppWidget(widgetId, updateViews);
		}
	}

	private void showStatusResource(int statusRes) {
		setStatus(getString(statusRes));
	}

	private void setStatus(String status) {
		this.statusMessage  = status;
	}

	/**
	 * Swaps each live button for its disabled twin while its group's flag is set and its code is
	 * anything but -1: flag 30 and the error code for the AC pair, flag 1 and pending updates for
	 * update, flag 96 and the status code for charge.
	 */
	private void updateWidgetButtons() {
		
		ComponentName carwings = new ComponentName(getPackageName(),
				LEAFWidgetProvider.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(CarwingsUpdateService.this);
		
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(carwings);
		
		for (int widgetId : appWidgetIds) {
			RemoteViews updateViews = new RemoteViews(getPackageName(),
					R.layout.widget);
			
			if (app.hasFlag(30) && app.getLastErrorCode() != -1) {
				updateViews.setViewVisibility(R.id.buttonACOnWidget, View.GONE);
				updateViews.setViewVisibility(R.id.buttonACOnWidget_disabled, View.VISIBLE);
				updateViews.setViewVisibility(R.id.buttonACOffWidget, View.GONE);
				updateViews.setViewVisibility(R.id.buttonACOffWidget_disabled, View.VISIBLE);
			} else {
				updateViews.setViewVisibility(R.id.buttonACOnWidget, View.VISIBLE);
				updateViews.setViewVisibility(R.id.buttonACOnWidget_disabled, View.GONE);
				updateViews.setViewVisibility(R.id.buttonACOffWidget, View.VISIBLE);
				updateViews.setViewVisibility(R.id.buttonACOffWidget_disabled, View.GONE);
			}

			if (app.hasFlag(1) && app.getPendingUpdates() != -1) {
				updateViews.setViewVisibility(R.id.buttonUpdateWidget, View.GONE);
				updateViews.setViewVisibility(R.id.buttonUpdateWidget_disabled, View.VISIBLE);
			} else {
				updateViews.setViewVisibility(R.id.buttonUpdateWidget, View.VISIBLE);
				updateViews.setViewVisibility(R.id.buttonUpdateWidget_disabled, View.GONE);
			}

			if (app.hasFlag(96) && app.getLastStatusCode() != -1) {
				updateViews.setViewVisibility(R.id.buttonChargeWidget, View.GONE);
				updateViews.setViewVisibility(R.id.buttonChargeWidget_disabled, View.VISIBLE);
			} else {
				updateViews.setViewVisibility(R.id.buttonChargeWidget, View.VISIBLE);
				updateViews.setViewVisibility(R.id.buttonChargeWidget_disabled, View.GONE);
			}
			
			appWidgetManager.updateAppWidget(widgetId, updateViews);
		}
	}
	
	/**
	 * Shows only the disabled variant of all four buttons; updateWidgets calls this when the app
	 * has no widget.
	 */
	private void disableAllWidgetButtons() {
		ComponentName carwings = new ComponentName(getPackageName(),
				LEAFWidgetProvider.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(CarwingsUpdateService.this);
		
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(carwings);
		
		for (int widgetId : appWidgetIds) {
			RemoteViews updateViews = new RemoteViews(getPackageName(),
					R.layout.widget);
			
			updateViews.setViewVisibility(R.id.buttonACOnWidget, View.GONE);
			updateViews.setViewVisibility(R.id.buttonACOnWidget_disabled, View.VISIBLE);
			updateViews.setViewVisibility(R.id.buttonACOffWidget, View.GONE);
			updateViews.setViewVisibility(R.id.buttonACOffWidget_disabled, View.VISIBLE);
			updateViews.setViewVisibility(R.id.buttonUpdateWidget, View.GONE);
			updateViews.setViewVisibility(R.id.buttonUpdateWidget_disabled, View.VISIBLE);
			updateViews.setViewVisibility(R.id.buttonChargeWidget, View.GONE);
			updateViews.setViewVisibility(R.id.buttonChargeWidget_disabled, View.VISIBLE);
			
			appWidgetManager.updateAppWidget(widgetId, updateViews);
		}
	}

	
	
	
	
	/**
	 * Fetches the LocationManager first, because requestLocationUpdates needs it. It registers
	 * both listeners and posts the timeout one second ahead, then records which providers are off,
	 * and finally resets bestLocation and fixCount for this lookup.
	 */
	public void startLocating() {
		
		locating = true;
		
		locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);


		requestLocationUpdates();

		
		   // call the timeout routine after one second
		   handler.postDelayed(locationTimeout, 1000); 
		
		// getting GPS status
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// getting network status
		networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// A provider that is off counts as done at once, so getBestLastKnownLocation does not wait
		// on it.
		if (!gpsEnabled)
			gpsDisabled = true;
		else
			gpsDisabled = false;

		if (!networkEnabled)
			networkDisabled = true;
		else
			networkDisabled = false;		
		
		bestLocation = null;
		fixCount = 0;
		
	}
	
	/**
	 * A minimum time and distance of zero ask each provider for every update it produces.
	 */
	public void requestLocationUpdates() {
      // Request GPS location updates
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
      // Request network location updates
      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
  }


	
	/** Stop requesting location updates. */
    public void stopLocationUpdates() {
        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
    }
    
    /**
     * Marks both providers done and removes both listeners, so a following
     * getBestLastKnownLocation returns a location instead of null.
     */
    final void giveUpLocating() {
    	gpsDisabled = true;
    	networkDisabled = true;
    	stopLocationUpdates();
    }
	
    /**
     * Marks only the network provider done; the GPS listener stays registered.
     */
    final void stopNetworkLocation() {
    	networkDisabled = true;
        locationManager.removeUpdates(networkListener);
    }
    
    
    /**
     * @return the best last known location once both providers are done, otherwise null
     */
    final Location getBestLastKnownLocation() {
    	Location result = null;
    	
    	// While either provider is pending, nothing is read and null is returned. Otherwise the
    	// result is never null: the better of two last known fixes, whichever one exists, the
    	// passive provider's last fix, or, failing all of those, a blank Location named for the
    	// passive provider.
    	if (gpsDisabled && networkDisabled) {
	      gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	      networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	
	      // If there are both values use the better one
	      if(gpsLocation != null && networkLocation != null){
	          if(isBetterLocation(gpsLocation, networkLocation)){
	              result = gpsLocation;
	          }else{
	              result = networkLocation;
	          }
	      }else if(gpsLocation != null || networkLocation != null){
	          // Use the non-null value
	          result = gpsLocation != null ? gpsLocation : networkLocation;
	      }else{
	          // Fall back to a passive location if there is no gps or network location
	          result = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
	          if (result == null)
	        	  result = new Location(LocationManager.PASSIVE_PROVIDER);
	      }
	      // Removes both listeners once a result is chosen, ending the lookup.
	      stopLocationUpdates();
    	}
      return result;
  }

	
	 /** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	 protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	     boolean result = true;
		 
		 if (currentBestLocation == null) {
		     result = true;
		 }
		 else if (location == null) {
		     result = false;
		 }
		 else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// Two minutes is 120,000 ms. A fix more than that newer wins outright, and one more
			// than that older loses, whatever its accuracy.
			boolean isSignificantlyNewer = timeDelta > 2*60*1000;
			boolean isSignificantlyOlder = timeDelta < -2*60*1000;
			boolean isNewer = timeDelta > 0;
			
			// If it's been more than two minutes since the current location, use the new location
			if (isSignificantlyNewer) {
			    result =  true;
			}
			else if (isSignificantlyOlder) {
			    // If the new location is more than two minutes older, it must be worse
			    result =  false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		
				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
				        currentBestLocation.getProvider());
		
				// Determine location quality using a combination of timeliness and accuracy
				result = isMoreAccurate ||
				    isNewer && !isLessAccurate ||
				    isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
			}
		}
		return result;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
	    // Two null providers count as the same.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}	

	
}

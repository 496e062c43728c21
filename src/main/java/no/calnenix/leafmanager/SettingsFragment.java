/*
 * Settings screen for sign-in, region, units, update mode, purchases, Google Drive and vehicle
 * choice. onCreate loads stored values into fields and App, onCreateView finds the widgets, and
 * onViewCreated binds the listener classes and calls refresh, which copies state back into the
 * widgets. The listeners write through to App and call saveSettings, which also runs on every
 * pause. logIn sets flag 128, starts a LoginTask and shows progress; the task's result resets the
 * flag and the button state. The screen treats flag 128 as "login in progress" when choosing what
 * to show.
 */
package no.calnenix.leafmanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import unnamed.ApiClient;
import unnamed.RemoteControlClient;
import unnamed.AccountStore;

public class SettingsFragment extends TrackedFragment
        implements Refreshable {

    /**
     * Static handle to the last instance whose onCreate ran; it is replaced each time, never
     * cleared here.
     */
    public static SettingsFragment instance;
    /**
     * User name part of the sign in credentials.
     */
    String username, password;
    /**
     * Read from preferences only when region is -1; refresh then maps it to a region index, so
     * otherwise it stays null.
     */
    private String location;
	/**
     * Index of the selected region.
     */
    int region;
    EditText longStatusEdit;
    Spinner continentSpinner;
    Spinner updateSpinner;
    Spinner nicksSpinner;
    RadioButton kilometersButton;
    RadioButton milesButton;
    RadioGroup unitsGroup;
    CheckBox googleDriveCheckBox;
	/**
	 * 40 hex digits, made on first load and kept in preferences; passed to each
	 * RemoteControlClient built by logIn.
	 */
	private String deviceId;
    /**
     * Passed with the credentials to App in saveSettings and also written to preferences.
     */
    boolean rememberMe;

    AccountStore accountStore;

    EditText usernameEdit, passwordEdit;

    CheckBox rememberCheckBox;
    
    Button loginButton, disableAdsButton, enableWidgetButton;
    TextView mainStatus;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Set before anything else, so the static handle points to this instance even if later
        // steps fail.
        instance = this;
        app = (App) getActivity().getApplication();

        // app must already be set, because loadSettings reads the credentials and location id from
        // it.
        loadSettings();

        accountStore = app.getAccountStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.settings_layout, container, false);

        TextView textVersion = (TextView) v.findViewById(R.id.textVersion);
        String version = null;
        try {
            // If the package lookup fails, version stays null and the version label keeps its
            // layout text.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception ignored) { }
        if (version != null)
            textVersion.setText(getString(R.string.version) + version);

        enableWidgetButton = (Button) v.findViewById(R.id.buttonEnableWidget);
        disableAdsButton = (Button) v.findViewById(R.id.buttonDisableAds);
        usernameEdit = (EditText) v.findViewById(R.id.editUsername);
        passwordEdit = (EditText) v.findViewById(R.id.editPassword);
        rememberCheckBox = (CheckBox) v.findViewById(R.id.checkBoxRememberMe);
        loginButton = (Button) v.findViewById(R.id.buttonLogIn);
        mainStatus = (TextView) v.findViewById(R.id.textMainStatus);
        longStatusEdit = (EditText) v.findViewById(R.id.editLongStatus);
        continentSpinner = (Spinner) v.findViewById(R.id.spinnerContinent);
        updateSpinner = (Spinner) v.findViewById(R.id.spinnerUpdate);
        nicksSpinner = (Spinner) v.findViewById(R.id.nicksSpinner);
        kilometersButton = (RadioButton) v.findViewById(R.id.select_kilometers);
        milesButton = (RadioButton) v.findViewById(R.id.select_miles);
        unitsGroup = (RadioGroup) v.findViewById(R.id.select_km_mi);
        googleDriveCheckBox = (CheckBox) v.findViewById(R.id.checkBoxGoogleDrive);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners can only be bound now, after onCreateView has filled the widget fields.
        bindListeners();

        refresh();
    }

	private void bindListeners() {
        CredentialsWatcher credentialsWatcher = new CredentialsWatcher(this);
        usernameEdit.addTextChangedListener(credentialsWatcher);
        passwordEdit.addTextChangedListener(credentialsWatcher);

        loginButton.setOnClickListener(new LoginClickListener(this));

        disableAdsButton.setOnClickListener(new DisableAdsClickListener(this));

        enableWidgetButton.setOnClickListener(new EnableWidgetClickListener(this));

        // Both purchase buttons start disabled; the refresh below enables them according to what
        // has been bought.
        setDisableAdsEnabled(false);
        setEnableWidgetEnabled(false);

        updateSpinner.setOnItemSelectedListener(new UpdateSpinnerListener(this));

        unitsGroup.setOnCheckedChangeListener(new UnitsCheckedListener(this));

        googleDriveCheckBox.setOnClickListener(new GoogleDriveClickListener(this));

        nicksSpinner.setOnItemSelectedListener(new NicksSpinnerListener(this));
    }

    /**
     * Settings are saved on every onPause call, so a pending edit also lands in preferences when this
     * hook runs.
     */
    @Override
	public void onPause() {
		super.onPause();
		saveSettings();
	}

    /**
     * Does nothing while detached. It reads the credentials and region from App and the other
     * settings from the activity's private preferences. It sets App's units and update mode from
     * those preferences, with metric and mode 0 as defaults.
     */
    private void loadSettings() {
        if (getActivity() != null) {
            username = app.getUsername();
            password = app.getPassword();
            region = app.getLocationId();
            SharedPreferences mySharedPreferences = getActivity().getPreferences(Activity.MODE_PRIVATE);
            // Indexes above 4 are capped at 4; -1 is kept as a marker that the region comes from
            // the stored location string.
            if (region > 4) {
                region = 4;
            }
            if (region == -1)
                location = mySharedPreferences.getString("location", "USA");

            // read settings
            rememberMe = mySharedPreferences.getBoolean("rememberMe", false);
            deviceId = mySharedPreferences.getString("deviceId", "");

            // read app settings
            app.setMetric(mySharedPreferences.getBoolean("useMetric", true));
            app.setMode(mySharedPreferences.getInt("autoupdate", 0));
            // A missing or empty id gets a new one, which reaches preferences on the next
            // saveSettings.
            if (deviceId.equals("")) {
                deviceId = generateDeviceId();
            }
        }
    }

    // save settings to the preferences
    final void saveSettings() {
        // Skipped while detached, since the preferences come from the activity.
        if (getActivity() != null) {
            SharedPreferences mySharedPreferences = getActivity().getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean("rememberMe", rememberMe);
            editor.putString("deviceId", deviceId);
            editor.putBoolean("useMetric", app.isMetric());
            editor.putInt("autoupdate", app.getMode());
            // commit writes synchronously, so the values are stored before the credentials are
            // handed to App below.
            editor.commit();

            app.setUsername(username, rememberMe);
            app.setPassword(password, rememberMe);
        }
    }

    /**
     * Each of the 40 steps takes a random value from 0 to 15 and formats it as one lowercase hex
     * digit, for example 10 becomes "a".
     */
    private String generateDeviceId() {
        // generate a random device id
        StringBuilder deviceIdBuilder = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            deviceIdBuilder.append(String.format("%x", (int)(Math.random()*16)));
        }
        return deviceIdBuilder.toString();
    }

    // activate log in button
    final void updateLoginState() {
    	usernameEdit.setEnabled(true);
    	passwordEdit.setEnabled(true);
    	rememberCheckBox.setEnabled(true);
    	// Login is allowed only when both fields have text and no login is in progress; an empty
    	// field or flag 128 disables the button.
    	if(usernameEdit.getText().toString().length() > 0
                && passwordEdit.getText().toString().length() > 0
                && !app.hasFlag(128)) {
    		loginButton.setEnabled(true);
    	} else {
    		loginButton.setEnabled(false);
    	}
    }

    public void setDisableAdsEnabled(boolean enabled) {
        disableAdsButton.setEnabled(enabled);
    }

    public void setEnableWidgetEnabled(boolean enabled) {
        enableWidgetButton.setEnabled(enabled);
    }

    /**
     * Only the login button is disabled; the fields stay editable.
     */
    private void disableLoginButton() {
        usernameEdit.setEnabled(true);
        passwordEdit.setEnabled(true);
        rememberCheckBox.setEnabled(true);
        loginButton.setEnabled(false);
    }

    /**
     * Blocks a second login by disabling the button and setting flag 128 before any network work
     * starts, then shows the progress text. It builds a client for the current region and device
     * id and runs the task. executeOnExecutor exists only from Honeycomb; older versions use
     * execute.
     */
    public void logIn() {
        disableLoginButton();

        app.addFlag(128);
        showStatusResource(R.string.logging_in);

        refreshMainActivity();

    	ApiClient apiClient = new ApiClient(region);
    	apiClient.setDebug(false);
    	RemoteControlClient loginRequest = new RemoteControlClient(apiClient, deviceId, app);
        LoginTask loginTask = new LoginTask(this, loginRequest);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loginTask.execute();
    }
    
    @Override
    public void refresh() {
        // app can still be null if refresh runs before onCreate; in that case it is fetched from
        // the activity.
        if (app == null && getActivity() != null)
            app = (App) getActivity().getApplication();

        if (app != null) {
            // display settings in view
            usernameEdit.setText(username);
            passwordEdit.setText(password);
            // Maps the stored location to an index: "Europe" gives 0, "Asia" 2, "Canada" 3, and
            // anything else, including the default "USA", gives 1. The result is kept, so the
            // mapping runs at most once.
            if (region == -1) {
                if (location.equals("Europe"))
                    region = 0;
                else if (location.equals("Asia"))
                    region = 2;
                else if (location.equals("Canada"))
                    region = 3;
                else
                    region = 1;
            }
            continentSpinner.setSelection(region);
            rememberCheckBox.setChecked(rememberMe);

            if (app.isMetric())
                kilometersButton.setChecked(true);
            else
                milesButton.setChecked(true);

            updateSpinner.setSelection(app.getMode());

            accountStore = app.getAccountStore();

            // While flag 128 is set, a login is running, so the progress text stays and the button
            // stays disabled.
            if (app.hasFlag(128)) {
                showStatusResource(R.string.logging_in);
                disableLoginButton();
            } else {
                // update login state
                showStatus("");
                updateLoginState();
            }

            // A purchase button is enabled only while its item has not been bought.
            setDisableAdsEnabled(!app.hasNoAds());
            setEnableWidgetEnabled(!app.hasWidget());

            // The Drive option is shown only on Gingerbread and later; on older versions it is
            // hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                googleDriveCheckBox.setVisibility(View.VISIBLE);
                googleDriveCheckBox.setChecked(app.isGoogleDrive());
            } else
                googleDriveCheckBox.setVisibility(View.GONE);

            // With no vehicles the spinner is hidden; otherwise it is filled with the nicknames
            // and set to the selected vehicle.
            if (app.getVinCount() > 0) {
                nicksSpinner.setVisibility(View.VISIBLE);
                ArrayAdapter<String> nicksAdapter = new ArrayAdapter<String>(app, android.R.layout.simple_spinner_item, app.getNicknames());
                nicksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                nicksSpinner.setAdapter(nicksAdapter);
                nicksSpinner.setSelection(app.getSelectedVin());
            } else {
                nicksSpinner.setVisibility(View.GONE);
            }
        }
    }

    final void selectMainTab() {
        MainActivity mainActivity = app.getMainActivity();
        if (mainActivity != null) {
            mainActivity.showPage(0);
        }
    }

    private void showStatusResource(int resourceID) {
        showStatus(app.getString(resourceID));
    }

    void showStatus(String status) {
        // Text containing a line break goes to the multi-line edit box and hides the single-line
        // label; other text, including "", goes to the label and hides the box.
        if (status.contains("\n")) {
            mainStatus.setVisibility(View.GONE);
            longStatusEdit.setVisibility(View.VISIBLE);
            longStatusEdit.setText(status);
        } else {
            mainStatus.setVisibility(View.VISIBLE);
            longStatusEdit.setVisibility(View.GONE);
            mainStatus.setText(status);
        }
    }

    /**
     * Both helpers do nothing when App has no main activity.
     */
    final void refreshMainActivity() {
        MainActivity mainActivity = app.getMainActivity();
        if (mainActivity != null)
            mainActivity.refreshAds();
    }

    final void notifySetupDone() {
        MainActivity mainActivity = app.getMainActivity();
        if (mainActivity != null)
            mainActivity.onSetupDone();
    }

    final void trackAutoUpdate() {
        App.getTracker().send(MapBuilder.createEvent("autocommand", "autoupdate", "autoupdate after login", null).build());
        app.sendCarwingsUpdate();
    }

    /**
     * Turns off the route planner in the account store; LoginTask calls this before handling
     * either result.
     */
    final void resetAccountSession() {
        app.getAccountStore().setRoutePlannerEnabled(false, app);
    }
}

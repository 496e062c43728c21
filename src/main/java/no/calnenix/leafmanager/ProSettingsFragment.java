/*
 * Settings screen whose controls read and write options held by the App object. onCreate caches
 * the app and looks up the Bluetooth adapter, but only when app.hasWidget() is true. onCreateView
 * binds the controls, and onViewCreated attaches one small listener class per control and then
 * calls refresh. Each listener writes its value into app, and the checkbox listeners call refresh
 * again, which sets every control's enabled, checked and visible state from app alone. Bluetooth
 * pairing goes through startActivityForResult with request code 3 to turn Bluetooth on and 1 to
 * pick a device, both handled in onActivityResult.
 */
package no.calnenix.leafmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import no.calnenix.leafmanager.util.DeviceListActivity;

import unnamed.AccountStore;

public class ProSettingsFragment extends TrackedFragment implements Refreshable {
	/**
	 * These controls are bound in onCreateView and read by the listener classes. They are null
	 * until then, so refresh only works once the view exists.
	 */
	CheckBox updateStopCheck;
	CheckBox updateStartCheck;
	CheckBox storeLocationCheck;
	CheckBox chargeDetachedCheck;
	CheckBox updateFailedCheck;
	Spinner updateStopSpinner;
	Spinner updateStartSpinner;
	Spinner chargeDetachedSpinner;
	TextView statusText;
	TextView pairedDeviceText;
	EditText longStatusEdit;
	Button selectDeviceButton;
	Button setHomeButton;
	Button alarmsButton;
	/**
	 * Looked up in onCreate when a widget exists and again in setUpListeners;
	 * selectBluetoothDevice reads it.
	 */
	private BluetoothAdapter bluetoothAdapter = null;
	AccountStore accountStore;
	
	/**
	 * Static handle to the most recently created fragment, set in onCreate.
	 */
	public static ProSettingsFragment instance = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		app = (App) getActivity().getApplication();
		accountStore = app.getAccountStore();
		// Without a widget, the Bluetooth lookup and its warning are skipped here.
		if (!app.hasWidget()) {
			return;
		}
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(app, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pro_layout, container, false);
		selectDeviceButton = (Button)view.findViewById(R.id.buttonSelectBTDevice);
		setHomeButton = (Button)view.findViewById(R.id.buttonSetHome);
		alarmsButton = (Button)view.findViewById(R.id.buttonAlarms);
		pairedDeviceText = (TextView)view.findViewById(R.id.textPairedBTDevice);
		statusText = (TextView)view.findViewById(R.id.textMainStatus);
		longStatusEdit = (EditText)view.findViewById(R.id.editLongStatus);
		updateStopCheck = (CheckBox)view.findViewById(R.id.checkBoxUpdateStop);
		updateStartCheck = (CheckBox)view.findViewById(R.id.checkBoxUpdateStart);
		storeLocationCheck = (CheckBox)view.findViewById(R.id.checkBoxStoreLocation);
		chargeDetachedCheck = (CheckBox)view.findViewById(R.id.checkBoxChargeDeteched);
		updateFailedCheck = (CheckBox)view.findViewById(R.id.checkBoxUpdateFailed);
		updateStopSpinner = (Spinner)view.findViewById(R.id.spinnerUpdateStop);
		updateStartSpinner = (Spinner)view.findViewById(R.id.spinnerUpdateStart);
		chargeDetachedSpinner = (Spinner)view.findViewById(R.id.spinnerChargeDeteched);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Attaches listeners only when a widget exists, then fills every control from the stored
		// settings.
		initIfEnabled();
		refresh();
	}

	/**
	 * When a home is already stored, a yes/no dialog comes first: yes calls requestHomeLocation
	 * through ReplaceHomeConfirmListener and no does nothing. With no stored home, the request is
	 * sent straight away.
	 */
	final void onSetHomeClicked() {
		if (app.getHomeLocation() != null) {
			new AlertDialog.Builder(getActivity())
				.setTitle(app.getString(R.string.replace_home))
				.setMessage(app.getString(R.string.replace_home_sure))
				.setPositiveButton(android.R.string.yes, new ReplaceHomeConfirmListener(this))
				.setNegativeButton(android.R.string.no, new ReplaceHomeCancelListener(this))
				.show();
		} else {
			requestHomeLocation();
		}
	}

	final void requestHomeLocation() {
		// The work goes to CarwingsUpdateService with the GET_HOME_LOCATION action, and nothing is
		// returned to this fragment.
		Intent getHomeLocationRequest = new Intent(app, CarwingsUpdateService.class);
		getHomeLocationRequest.setAction("no.calnenix.leafmanager.GET_HOME_LOCATION");
		getHomeLocationRequest.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startService(getHomeLocationRequest);
	}
	
	/**
	 * Without a Bluetooth adapter, only the device button is disabled and no listener is attached
	 * to any control, so the checkboxes and spinners change nothing in app.
	 */
	private void setUpListeners() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
            Toast.makeText(app, R.string.bt_not_available, Toast.LENGTH_LONG).show();
            selectDeviceButton.setEnabled(false);
        } else {
        	selectDeviceButton.setOnClickListener(new SelectBtDeviceClickListener(this));
        	setHomeButton.setOnClickListener(new SetHomeClickListener(this));
        	alarmsButton.setOnClickListener(new AlarmsClickListener(this));
        	// Each checkbox listener saves its state and calls refresh, which enables or hides the
        	// related spinner.
        	updateStopCheck.setOnClickListener(new UpdateStopClickListener(this));
        	updateStartCheck.setOnClickListener(new UpdateStartClickListener(this));
        	storeLocationCheck.setOnClickListener(new StoreLocationClickListener(this));
        	chargeDetachedCheck.setOnClickListener(new ChargeDetachedClickListener(this));
        	updateFailedCheck.setOnClickListener(new UpdateFailedClickListener(this));
        	updateStopSpinner.setOnItemSelectedListener(new UpdateStopSelectListener(this));
        	updateStartSpinner.setOnItemSelectedListener(new UpdateStartSelectListener(this));
        	chargeDetachedSpinner.setOnItemSelectedListener(new ChargeDetachedSelectListener(this));
        }
	}
    
    /**
     * Called from onViewCreated. Without a widget the controls get no listeners, and refresh
     * disables most of them.
     */
    public void initIfEnabled() {
		if (app.hasWidget()) {
			setUpListeners();
		}
    }
    
    /**
     * The request codes chosen here, 3 and 1, are the cases onActivityResult switches on.
     */
    void selectBluetoothDevice() {
    	if (!bluetoothAdapter.isEnabled()) {
    		// request to turn this device's bluetooth adapter on
    		Intent requestBt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(requestBt, 3);
    	} else {
    		// bluetooth's already on - so open the devicelist
    		Intent serverIntent = new Intent(app, DeviceListActivity.class);
            startActivityForResult(serverIntent, 1);
    	}
    }
    
	@Override
    public void refresh() {
    	// app is recovered from the hosting activity when it is not yet set; with neither
    	// available nothing is updated.
    	if ((app == null) && (getActivity() != null)) {
    		app = (App)getActivity().getApplication();
    	}
    	if (app == null) {
    		return;
    	}
    	// hasWidget gates every control; the stop, start and store-location options also need a
    	// non-empty car MAC.
    	boolean hasWidget = app.hasWidget();
    	selectDeviceButton.setEnabled(hasWidget);
    	if (hasWidget) {
    		pairedDeviceText.setText(
        			app.getCarBtName()+"\n"+app.getCarBtMac());
    	} else {
    		pairedDeviceText.setText("");
    	}
    	setHomeButton.setEnabled(hasWidget);
    	alarmsButton.setEnabled(hasWidget);
    	chargeDetachedCheck.setEnabled(hasWidget);
    	// The checked state is loaded even when the checkbox is disabled, so a saved value stays
    	// visible.
    	chargeDetachedCheck.setChecked(app.isUpdateOnChargeDetached());
    	if (hasWidget && chargeDetachedCheck.isChecked()) {
    		chargeDetachedSpinner.setVisibility(View.VISIBLE);
    		// The stored delay is used directly as the spinner index, the same position the select
    		// listener saved.
    		chargeDetachedSpinner.setSelection(app.getUpdateOnChargeDelay());
    	} else {
    		chargeDetachedSpinner.setVisibility(View.INVISIBLE);
    	}
    	updateFailedCheck.setEnabled(hasWidget);
    	updateFailedCheck.setChecked(app.isUpdateOnFailed());
    	// An empty MAC counts as no paired car, so those checkboxes are disabled and their
    	// spinners hidden, but their checked states are left as they were.
    	if (!hasWidget || "".contentEquals(app.getCarBtMac())) {
    		updateStopCheck.setEnabled(false);
    		updateStartCheck.setEnabled(false);
        	storeLocationCheck.setEnabled(false);
        	updateStopSpinner.setVisibility(View.INVISIBLE);
        	updateStartSpinner.setVisibility(View.INVISIBLE);
    	} else {
    		updateStopCheck.setEnabled(true);
    		updateStartCheck.setEnabled(true);
        	updateStopCheck.setChecked(app.isUpdateOnStop());
        	updateStartCheck.setChecked(app.isUpdateOnStart());
        	storeLocationCheck.setEnabled(true);
        	storeLocationCheck.setChecked(app.isStoreLocation());
        	// Each delay spinner is shown only while its checkbox is checked; unchecking hides it
        	// without changing the stored delay.
        	if (updateStopCheck.isChecked()) {
        		updateStopSpinner.setVisibility(View.VISIBLE);
        		updateStopSpinner.setSelection(app.getUpdateOnStopDelay());
        	} else {
        		updateStopSpinner.setVisibility(View.INVISIBLE);
        	}
        	if (updateStartCheck.isChecked()) {
        		updateStartSpinner.setVisibility(View.VISIBLE);
        		updateStartSpinner.setSelection(app.getUpdateOnStartDelay());
        	} else {
        		updateStartSpinner.setVisibility(View.INVISIBLE);
        	}
    	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, and a cancelled device pick (code 1)
        // changes nothing.
        switch (requestCode) {
        case 1:
        	if (resultCode == Activity.RESULT_OK) {
        		handleDeviceResult(data);
        	}
        	break;
        case 3:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, call again to open the device list
            	selectBluetoothDevice();
            } else {
                // User did not enable Bluetooth or an error occurred
                Toast.makeText(app, R.string.bt_not_enabled, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Reads the address and name that DeviceListActivity put in the extras and stores both in app,
     * even when they are null.
     */
    private void handleDeviceResult(Intent data) {
    	if (data == null) {
    		return;
    	}
    	String address = data.getExtras().getString(
    			DeviceListActivity.EXTRA_DEVICE_ADDRESS);
    	String name = data.getExtras().getString(
    			DeviceListActivity.EXTRA_DEVICE_NAME);
    	app.setCarBtMac(address);
    	app.setCarBtName(name);
    	// no device selected - reset the last known stop time and location:
    	if (address == null) {
    		app.setStopTime(-1L);
    		app.setStopLocation(null);
    	}
    	// Only the main activity is refreshed here; this method does not refresh the fragment's
    	// own controls.
    	refreshMainActivity();
    }
    
    /**
     * Requires the host activity to be a MainActivity, because any other host makes the cast fail.
     */
    private void refreshMainActivity() {
        ((MainActivity)getActivity()).refreshAds();
    }
}

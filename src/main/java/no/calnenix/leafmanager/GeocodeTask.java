/*
 * Reverse-geocodes one Location off the main thread: doInBackground asks the platform Geocoder for
 * at most one address and joins its lines with ", ". onPostExecute then runs on the main thread
 * and passes any non-null result to App.setStopAddress.
 */
package no.calnenix.leafmanager;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.util.List;

/**
 * Looks up the street address of the parked location and stores it in App, which shows it on
 * Home.
 */
class GeocodeTask extends AsyncTask<Location, Void, String> {
	private final Context context;
	private final App app;

	GeocodeTask(Context context, App app) {
		this.context = context;
		this.app = app;
	}

	@Override
	protected String doInBackground(Location... locations) {
		try {
			// Only the first Location given to execute is used; any failure here, including no
			// argument at all, reaches the catch and yields null.
			List<Address> addresses = new Geocoder(context).getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1);
			if (addresses == null || addresses.isEmpty())
				return null;
			Address address = addresses.get(0);
			StringBuilder text = new StringBuilder();
			// Lines run from 0 to getMaxAddressLineIndex inclusive, so three lines give "a, b, c";
			// with no lines (index -1) an empty string is stored.
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (i > 0)
					text.append(", ");
				text.append(address.getAddressLine(i));
			}
			return text.toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String address) {
		if (address != null)
			app.setStopAddress(address);
	}
}

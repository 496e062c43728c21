package no.calnenix.leafmanager;

import android.location.Location;
import android.location.LocationListener;

/**
 * A GPS fix ends the search; the service's timeout runnable then takes the best last known fix.
 */
class GpsLocationListener implements LocationListener {
	final CarwingsUpdateService service;

	GpsLocationListener(CarwingsUpdateService service) {
		this.service = service;
	}

	@Override
	public void onLocationChanged(Location location) {
		service.giveUpLocating();
	}
}

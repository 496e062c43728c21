package no.calnenix.leafmanager;

import android.location.Location;
import android.location.LocationListener;

/**
 * A network fix ends the network part of the search; GPS may still find a better one.
 */
class NetworkLocationListener implements LocationListener {
	final CarwingsUpdateService service;

	NetworkLocationListener(CarwingsUpdateService service) {
		this.service = service;
	}

	@Override
	public void onLocationChanged(Location location) {
		service.stopNetworkLocation();
	}
}

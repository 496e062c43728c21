/*
 * Immutable holder for one position reading: latitude, longitude and an accuracy value, set once
 * in the constructor and exposed through getters.
 */
package no.calnenix.leafmanager;

public class LocationFix {
	private double latitude;
	private double longitude;
	private float accuracy;

	public LocationFix(double latitude, double longitude, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public float getAccuracy() {
		return accuracy;
	}
}

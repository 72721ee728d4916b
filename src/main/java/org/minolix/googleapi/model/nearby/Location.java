/*
 * Maps a place's latitude and longitude, in degrees, as Gson reads them.
 */
package org.minolix.googleapi.model.nearby;

public class Location {

	private double lat, lng;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}

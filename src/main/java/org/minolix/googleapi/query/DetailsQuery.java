/*
 * Builds a place details request URL by appending the reference to a fixed base address; toString
 * adds the sensor flag.
 */
package org.minolix.googleapi.query;

public class DetailsQuery {

	StringBuffer query = new StringBuffer(
			"https://maps.googleapis.com/maps/api/place/details/json?");

	boolean sensor = false;

	public DetailsQuery(String reference) {
		query.append("reference=" + reference);
	}

	public DetailsQuery(String reference, boolean sensor) {
		query.append("reference=" + reference);
		this.sensor = sensor;
	}

	public boolean isSensor() {
		return sensor;
	}

	public DetailsQuery setSensor(boolean sensor) {
		this.sensor = sensor;
		return this;
	}

	@Override
	public String toString() {
		// Sensor is appended at render time, so a later setSensor still counts, e.g. true gives
		// "...reference=abc&sensor=true".
		return query.toString() + "&sensor=" + sensor;
	}
}

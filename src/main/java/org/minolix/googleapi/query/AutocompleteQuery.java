/*
 * Builds an autocomplete request URL. The constructor fixes the encoded input, and the chained
 * setters record an optional location, radius and components. toString appends whichever of these
 * are set, and GooglePlaces fetches that text after adding the key.
 */
package org.minolix.googleapi.query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AutocompleteQuery {

	/**
	 * Holds only the base address and the input. toString copies it before appending, so calling
	 * toString twice never repeats a parameter.
	 */
	StringBuffer query = new StringBuffer(
			"https://maps.googleapis.com/maps/api/place/autocomplete/json?");

	/**
	 * Boxed so that null means "not set"; the location is added only when both coordinates are
	 * set.
	 */
	Double latitude, longitude;
	int radius;
	String components;

	public AutocompleteQuery(String input) {
		try {
			// Encoded so that the input can't break the query, e.g. a space becomes "+".
			query.append("input=" + URLEncoder.encode(input, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public AutocompleteQuery setLatitude(double latitude) {
		this.latitude = latitude;
		return this;
	}

	public AutocompleteQuery setLongitude(double longitude) {
		this.longitude = longitude;
		return this;
	}

	public AutocompleteQuery setRadius(int radius) {
		this.radius = radius;
		return this;
	}

	public AutocompleteQuery setComponents(String components) {
		this.components = components;
		return this;
	}

	@Override
	public String toString() {
		StringBuffer url = new StringBuffer(query);
		if (latitude != null && longitude != null) {
			url.append("&location=" + latitude + "," + longitude);
		}
		// A radius of 0, the default, or a negative one is left out.
		if (radius > 0) {
			url.append("&radius=" + radius);
		}
		if (components != null) {
			// Appended as given, without encoding, so the caller passes a value that is already
			// valid in a URL.
			url.append("&components=" + components);
		}
		return url.toString();
	}
}

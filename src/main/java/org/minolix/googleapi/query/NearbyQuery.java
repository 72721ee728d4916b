/*
 * Builds a nearby-search URL around a point. The chained setters choose a radius or a ranking, and
 * toString gives the text that GooglePlaces fetches after adding the key.
 */
package org.minolix.googleapi.query;

public class NearbyQuery {

	public enum RankBy {
		PROMINENCE, DISTANCE
	}

	StringBuffer query = new StringBuffer(
			"https://maps.googleapis.com/maps/api/place/nearbysearch/json?");

	int radius;
	RankBy rankby;

	public NearbyQuery(double lat, double lng) {
		// The coordinates are written with Java's double-to-text form, e.g. 19.1146857,72.8310232.
		query.append("location=" + lat + "," + lng);
	}

	public NearbyQuery setRadius(int radius) {
		this.radius = radius;
		return this;
	}

	public NearbyQuery setRankby(RankBy rankby) {
		this.rankby = rankby;
		return this;
	}

	@Override
	public String toString() {
		// Places takes a radius or a ranking by distance, not both.
		if (rankby != null) {
			// For example, DISTANCE gives "&rankby=distance".
			return query.toString() + "&rankby=" + rankby.name().toLowerCase();
		}
		// With no ranking set, the radius is always sent, even when it is still 0 because
		// setRadius was never called.
		return query.toString() + "&radius=" + radius;
	}
}

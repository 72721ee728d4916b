/*
 * Maps a nearby result's geometry, which holds the place's location.
 */
package org.minolix.googleapi.model.nearby;

public class Geometry {

	private Location location;

	public Location getLocation() {
		return location;
	}
}

package org.minolix.googleapi.model.nearby;

/** One place of a nearby search reply */
public class Results {

	private String name, id, reference;
	private Geometry geometry;

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getReference() {
		return reference;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}

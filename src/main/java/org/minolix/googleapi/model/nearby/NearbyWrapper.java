package org.minolix.googleapi.model.nearby;

import java.util.List;

/** A nearby search reply */
public class NearbyWrapper {

	private List<Results> results;

	public List<Results> getResults() {
		return results;
	}
}

package org.minolix.googleapi.model.autocomplete;

import java.util.List;

/** One prediction; its terms are the parts of its description */
public class Predictions {

	private String id, reference;
	private List<Terms> terms;

	public List<Terms> getTerms() {
		return terms;
	}

	public String getId() {
		return id;
	}

	public String getReference() {
		return reference;
	}
}

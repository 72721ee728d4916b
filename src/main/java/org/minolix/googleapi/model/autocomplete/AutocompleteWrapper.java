/*
 * Maps an autocomplete reply's predictions array, which GooglePlaces reads with Gson.
 */
package org.minolix.googleapi.model.autocomplete;

import java.util.List;

/** An autocomplete reply */
public class AutocompleteWrapper {

	private List<Predictions> predictions;

	public List<Predictions> getPredictions() {
		return predictions;
	}
}

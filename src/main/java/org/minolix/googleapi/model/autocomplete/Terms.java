/*
 * One piece of a prediction's description, read by Gson from the reply.
 */
package org.minolix.googleapi.model.autocomplete;

public class Terms {

	private String value;

	public String getValue() {
		return value;
	}
}

/*
 * Serializable holder of a length and an offset, each a Number so any numeric subtype fits; both
 * stay null until set.
 */
package org.minolix.googleapi.model.autocomplete;

import java.io.Serializable;

public class Matched_substrings implements Serializable {

	private static final long serialVersionUID = 1L;
	private Number length, offset;

	public Number getLength() {
		return length;
	}

	public void setLength(Number length) {
		this.length = length;
	}

	public Number getOffset() {
		return offset;
	}

	public void setOffset(Number offset) {
		this.offset = offset;
	}

}

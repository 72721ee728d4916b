package com.renleto.metershare.android.support;

/** A place by its Places id, reference and name; two are equal when their ids are */
public class PlaceIdentifier {
	public String id;
	public String ref;
	public String name;

	public PlaceIdentifier(String id, String ref, String name) {
		this.id = id;
		this.ref = ref;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PlaceIdentifier)) {
			return false;
		}
		String other = ((PlaceIdentifier) o).id;
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}

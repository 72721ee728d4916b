package com.google.android.gms.maps.model;

/** Stand-in for a map marker */
public class Marker {

	final String id;
	LatLng position;
	final String title;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.position;
		this.title = options.title;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}
}

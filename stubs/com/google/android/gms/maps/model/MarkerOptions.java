/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps Android API v2), called members
 * only. The stand-in map is a plain view that keeps its markers in memory.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	/**
	 * Never set here: this stub has no snippet() setter.
	 */
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}

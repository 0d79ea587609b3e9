/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API v2), called members
 * only. The stand-in map is a plain view that keeps its markers in memory.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

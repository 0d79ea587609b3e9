/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps Android API v2), called members
 * only. The stand-in map is a plain view that keeps its markers in memory.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}

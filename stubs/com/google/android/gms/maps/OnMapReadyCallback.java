/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps Android API v2), called members only.
 * The stand-in map is a plain view that keeps its markers in memory.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}

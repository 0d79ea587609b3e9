/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API v2), called members only.
 * The stand-in map is a plain view that keeps its markers in memory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: a new target, and a new zoom unless it keeps the current one.
 */
public final class CameraUpdate {
	final LatLng target;
	final float zoom;
	final boolean keepZoom;

	CameraUpdate(LatLng target, float zoom, boolean keepZoom) {
		this.target = target;
		this.zoom = zoom;
		this.keepZoom = keepZoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		return new CameraPosition(target, keepZoom ? current.zoom : zoom);
	}
}

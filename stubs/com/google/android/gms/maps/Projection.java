/*
 * Stand-in for com.google.android.gms.maps.Projection (Google Maps Android API v2), called members only.
 * The stand-in map is a plain view that keeps its markers in memory.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator projection of the camera position onto the map view (256 px tiles, the camera
 * target at the centre of the view).
 */
public final class Projection {
	private static final double TILE_SIZE = 256.0;

	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	private double worldSize() {
		// The world is 256 pixels wide at zoom 0 here, with no screen density applied. The library
		// measures these 256 units in dp. This stub's camera has no bearing or tilt, so neither
		// affects the result.
		return TILE_SIZE * Math.pow(2.0, camera.zoom);
	}

	private static double worldX(double longitude, double size) {
		return (longitude + 180.0) / 360.0 * size;
	}

	private static double worldY(double latitude, double size) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
	}

	public Point toScreenLocation(LatLng location) {
		double size = worldSize();
		double dx = worldX(location.longitude, size) - worldX(camera.target.longitude, size);
		double dy = worldY(location.latitude, size) - worldY(camera.target.latitude, size);
		return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
	}

	public LatLng fromScreenLocation(Point point) {
		double size = worldSize();
		double x = worldX(camera.target.longitude, size) + (point.x - width / 2.0);
		double y = worldY(camera.target.latitude, size) + (point.y - height / 2.0);
		double longitude = x / size * 360.0 - 180.0;
		double n = Math.PI - 2.0 * Math.PI * y / size;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(latitude, longitude);
	}
}

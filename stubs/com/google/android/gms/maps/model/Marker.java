/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API v2), called members
 * only. The stand-in map is a plain view that keeps its markers in memory.
 */
package com.google.android.gms.maps.model;

/**
 * A marker kept in the memory of its map. remove() takes it off the map; an info window is
 * shown on one marker of a map at a time.
 */
public final class Marker {

	/** What a marker needs from the map that holds it. */
	public interface Owner {
		void onRemove(Marker marker);

		void onShowInfoWindow(Marker marker);

		void onHideInfoWindow(Marker marker);
	}

	private final Owner owner;
	private LatLng position;
	private String title;
	private String snippet;
	private final BitmapDescriptor icon;
	private boolean visible = true;
	private boolean infoWindowShown = false;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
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

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void showInfoWindow() {
		// This stub marks the window shown even for a hidden marker; the library shows it only
		// when the marker is visible.
		infoWindowShown = true;
		owner.onShowInfoWindow(this);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		owner.onHideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** Called by the map when another marker's info window opens. */
	public void infoWindowClosed() {
		infoWindowShown = false;
	}

	public void remove() {
		infoWindowShown = false;
		owner.onRemove(this);
	}
}

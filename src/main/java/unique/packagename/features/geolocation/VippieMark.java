/*
 * Keeps a mark's coordinates and text as plain doubles and a string, so it stays serializable, and
 * builds a LatLng when the map needs one.
 */
package unique.packagename.features.geolocation;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

/**
 * A map mark sent in a location message: its position and its description. Serializable, so
 * lists of marks travel as intent extras between MapActivity and the chat.
 */
public class VippieMark implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double longitude;
	private final double latitude;
	private final String text;
	/**
	 * Not final and not set by the constructors: only setZoom changes it, so it stays 0 otherwise.
	 */
	private float zoom;

	public VippieMark(double longitude, double latitude, String text) {
		this.longitude = longitude;
		this.latitude = latitude;
		// A null title becomes empty, so getText never returns null.
		this.text = text == null ? "" : text;
	}

	/**
	 * Takes the marker's position and title; the marker itself is not kept.
	 */
	public VippieMark(Marker marker) {
		this(marker.getPosition().longitude, marker.getPosition().latitude, marker.getTitle());
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getText() {
		return text;
	}

	/**
	 * The zoom of the location message the mark came in (0 for a mark made on the map).
	 */
	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public LatLng getLatLng() {
		// LatLng takes latitude first, the reverse of this class's constructor order.
		return new LatLng(latitude, longitude);
	}

	@Override
	public String toString() {
		return "VippieMark [la=" + latitude + ", lo=" + longitude + ", d=" + text + "]";
	}
}

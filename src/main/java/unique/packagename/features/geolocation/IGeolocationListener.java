/*
 * The single callback through which a location that was found is handed on.
 */
package unique.packagename.features.geolocation;

import android.location.Location;

/**
 * Receives the locations obtained by GeolocationManager.
 */
public interface IGeolocationListener {

	public void onLocationReceived(Location location);
}

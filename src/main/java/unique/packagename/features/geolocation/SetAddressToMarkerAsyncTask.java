/*
 * Reverse-geocodes one marker's position in the background, writes the address into the marker's
 * snippet and then redraws its info window. setMarker must be called before execute, because
 * onPreExecute reads the position on the UI thread and doInBackground uses only that copied
 * LatLng.
 */
package unique.packagename.features.geolocation;

import android.os.AsyncTask;

import com.beeptool.beeptool.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import unique.packagename.util.StringUtils;

class SetAddressToMarkerAsyncTask extends AsyncTask<Void, Void, String>{

	final MapActivity activity;
	
	SetAddressToMarkerAsyncTask(MapActivity activity){
		super();
		this.activity = activity;
	}
	
	Marker marker;
	LatLng latLng;

	@Override
	protected void onPreExecute() {
		latLng = marker.getPosition();
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return activity.getAddress(latLng);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(StringUtils.isNullOrEmpty(result)){
			marker.setSnippet("");
		}
		else{
			// An address becomes the map_nearby string, a space, and the joined address; an empty
			// lookup clears the snippet.
			marker.setSnippet(activity.getResources().getString(R.string.map_nearby) + " " + result);
		}
		activity.refreshMarkerInfoWindow(marker);
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}
}

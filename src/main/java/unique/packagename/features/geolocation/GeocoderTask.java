/*
 * Looks up a typed place name off the UI thread and puts the matches into the map screen's search
 * dropdown.
 */
package unique.packagename.features.geolocation;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.beeptool.beeptool.R;

import java.io.IOException;
import java.util.List;

class GeocoderTask extends AsyncTask<String, Void, List<Address>> {
	final MapActivity activity;
	GeocoderTask(MapActivity activity){
		super();
		this.activity = activity;
	}
	@Override
	protected List<Address> doInBackground(String... locationName) {

		Geocoder geocoder = new Geocoder(activity.getBaseContext());
		List<Address> addresses = null;

		try {
			// Asks for at most three matches; on IOException addresses stays null, which
			// onPostExecute handles the same way as no match.
			addresses = geocoder.getFromLocationName(locationName[0], 3);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return addresses;
	}

	// After the completion of async task , show the addresses in auto complete
	// text view
	@Override
	protected void onPostExecute(List<Address> addresses) {

		// When nothing is found, a toast is shown and the adapter keeps its earlier entries.
		if (addresses == null || addresses.size() == 0) {
			Toast.makeText(activity.getBaseContext(), R.string.map_search_msg_no_location_found, Toast.LENGTH_SHORT).show();
			return;
		}
		activity.autoCompleteAdapter.setEntries(addresses);
		
		// disableDropdown becomes true once the user picks an entry, so a lookup that finishes
		// after the pick closes the list instead of reopening it.
		if(activity.disableDropdown){
			activity.autocompleteTextView.dismissDropDown();
		}
		else
		activity.autocompleteTextView.showDropDown();
	}
}

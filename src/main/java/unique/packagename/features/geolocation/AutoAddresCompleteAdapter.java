/*
 * Backs the map search dropdown with geocoded addresses that are kept in its own list rather than
 * in ArrayAdapter's storage. getCount and getItem both read that list, so each row shows the
 * joined text lines of one Address, while getAddres returns the Address itself so the caller can
 * use its coordinates.
 */
package unique.packagename.features.geolocation;

import android.content.Context;
import android.location.Address;
import android.widget.ArrayAdapter;

import java.util.List;

public class AutoAddresCompleteAdapter extends ArrayAdapter<String> {

	/**
	 * Stays null until GeocoderTask sets the first result, so getCount reports 0 until then.
	 */
	private List<Address> entries;
	final MapActivity activity;

	public AutoAddresCompleteAdapter(MapActivity activity, Context context, int resource) {
		super(context, resource);
		this.activity = activity;
	}

	public void setEntries(List<Address> result) {
		entries = result;
	}
	
	@Override
	public int getCount() {
		if(entries == null){
			return 0;
		}
		else return entries.size();
	}

	public Address getAddres(final int position){
		return entries.get(position);
	}
	@Override
	public String getItem(final int position) {
		// Joins up to three address lines. Lines an address lacks come back as null and are skipped.
		Address address = entries.get(position);
		String text = "";
		for (int i = 0; i < 3; i++) {
			String line = address.getAddressLine(i);
			if (line != null) {
				text = text.length() == 0 ? line : text + ", " + line;
			}
		}


		return text;
	}

}

/*
 * Looks up a country's display name in a string-array resource that is loaded once at
 * construction. getCountryName takes the first row containing the ISO code, upper-cased and
 * wrapped in square brackets, and returns that row's text before its opening parenthesis, or an
 * empty string when no row matches or no name can be cut out.
 */
package unique.packagename.util;

import android.content.Context;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

public class CountryUtils {
	
	private String[] mCountryList;
	private Context mContext;

	public CountryUtils(Context context) {
		mContext = context;
		mCountryList = mContext.getResources().getStringArray(R.array.countries_list);
	}
	
	public String getCountryName(String countryIso) {
		
		String countryName = "";
		
		for(int i=0; i<mCountryList.length; i++) {		
			String row = mCountryList[i];
			
			if(isCountry(row, countryIso)) {
				countryName = extractCountryName(row);
				break;
			}
		}
		
		return countryName;
	}
	
	private boolean isCountry(String row, String countryIso) {
		// For an input "pl" the key is "[PL]"; it is a plain substring test, so the bracketed code
		// may sit anywhere in the row.
		String isoUpperCase = "[" + countryIso.toUpperCase() + "]";
		boolean result = row.contains(isoUpperCase);
		return result;
	}
	
	private String extractCountryName(String row) {
		String country = "";
		
		try {
			int removeFromIndex = 0;
			// The -1 also drops the character just before the parenthesis, so "Name (x)" yields
			// "Name"; with no parenthesis indexOf gives -1, this becomes -2, and the name stays
			// empty.
			int removeToIndex = row.indexOf("(")-1;
			
			if(removeToIndex > 0) {
				country = row.substring(removeFromIndex, removeToIndex);
			}
		} catch (Exception e) {
			Log.e("Error getting country name from row", e);
		}
		
		return country;
	}
}

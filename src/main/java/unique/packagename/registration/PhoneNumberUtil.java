/*
 * Finds which countries an international phone number belongs to by matching its leading digits
 * against the countries_list string array. getCountryForNumber strips a "+", "00" or "011" prefix.
 * getCountryInfoForNumber then narrows the candidates one digit at a time through
 * getMatchingCountriesForCC, and each raw entry that survives is parsed into a Country. The entry
 * array is loaded on first use and reused by later lookups on the same instance. Callers that want
 * one answer take the first match, or a preferred entry when they pass one.
 */
package unique.packagename.registration;

import android.content.Context;

import com.beeptool.beeptool.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import unique.packagename.util.StringUtils;

public class PhoneNumberUtil {
	public static final int MAX_COUNTRY_CODE__LENGTH = 4;
	private Context mContext;
	/**
	 * Null until the first lookup loads it, so the Context must still be usable at that point.
	 */
	private String[] mEntries;
	public static final String PHONE_NB_WITHOUT_CC = "phone_nb_without_country_code";
	
	public PhoneNumberUtil(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns 0 when the number is shorter than five characters, has no recognised international
	 * prefix or matches nothing; otherwise returns the code of the first candidate.
	 */
	public int getCountryCodeForNumber(String contactNumber){
		 Country[] countries = getCountryForNumber(contactNumber);
		 return arrayIsNotNullOrEmpty(countries) ? countries[0].getCountryCode() : 0;
	}

	private boolean arrayIsNotNullOrEmpty(Country[] countries) {
		return countries != null && countries.length > 0;
	}
	
	/**
	 * Like the name lookup below, falls back to an empty string when there is no candidate.
	 */
	public String getCountryIsoForNumber(String contactNumber){
		 Country[] countries = getCountryForNumber(contactNumber);
		  return arrayIsNotNullOrEmpty(countries) ? countries[0].getIso() : "";
	}
	

	public String getCountryNameForNumber(String contactNumber){
		 Country[] countries = getCountryForNumber(contactNumber);
		  return arrayIsNotNullOrEmpty(countries) ? countries[0].getName() : "";
	}
	
	/**
	 * Returns the candidate whose raw entry matches the given one, otherwise the first candidate,
	 * or null when there are no candidates.
	 */
	public Country getCountryForNumberWithDefault(String contactNumber, String defaultCountryIso){
		 Country[] countries = getCountryForNumber(contactNumber);
		 Country defaultCountry = null;
		 if (!StringUtils.isNullOrEmpty(defaultCountryIso)) {
			  // Stops at the first country whose raw entry equals the given entry case-insensitively;
			  // the caller passes the selected countries_list entry, not a bare ISO code.
			  for (int i = 0; defaultCountry == null && countries != null && i < countries.length; i++) {
				  if (countries[i].getRawCountryString().equalsIgnoreCase(defaultCountryIso)) {
					  defaultCountry = countries[i];
				  }				  
			  }
		 }
		 return defaultCountry == null && countries != null && countries.length > 0 ? countries[0] : defaultCountry;
	}
	
	/**
	 * Returns null, not an empty array, when no prefix applies; e.g. "0048123" drops "00" and
	 * looks up "48123".
	 */
	public Country[] getCountryForNumber(String contactNumber){
		Country[] countries = null;
		if (contactNumber.length() >= 5){
			if (contactNumber.startsWith("+")){
				 countries = getCountryInfoForNumber(contactNumber.substring(1));
			}
			else if (contactNumber.startsWith("00")){
				countries = getCountryInfoForNumber(contactNumber.substring(2));
				
			} else if (contactNumber.startsWith("011")){
				countries = getCountryInfoForNumber(contactNumber.substring(3));
			}
		}
		return countries;
	}
	
	
	private Country[] getCountryInfoForNumber(String contactNumber) {
		assert(contactNumber.length() > 5);
		// Only the first MAX_COUNTRY_CODE__LENGTH-1 characters, i.e. three, are examined.
		CharSequence subcontactNumber = contactNumber.subSequence(0, Math.min(MAX_COUNTRY_CODE__LENGTH-1, contactNumber.length()));
		StringBuilder countryCodeString = new StringBuilder();
		ArrayList<String> countries = null;
		// For "48123..." the first digit 4 seeds the candidates with every entry containing "+4".
		int curDigit = Character.getNumericValue(subcontactNumber.charAt(0));
		countryCodeString.append(curDigit);
		countries = getMatchingCountriesForCC(curDigit);
		// Stops as soon as a single candidate remains; e.g. "481" tries "+48" next and then
		// "+481".
		for (int i = 1; i < subcontactNumber.length() && countries.size() > 1; i++){
			ArrayList<String> matchingCountries = new ArrayList<String>();
			curDigit = Character.getNumericValue(subcontactNumber.charAt(i));
			// Non-digit characters give a negative value and end the narrowing early.
			if (curDigit < 0){
				break;
			}
			countryCodeString.append(curDigit);
			matchingCountries = getMatchingCountriesForCC(Integer.parseInt(countryCodeString.toString()));
			// A longer prefix with no match keeps the previous set, so nothing under "+481" leaves
			// the "+48" matches as the result.
			if (matchingCountries.size() <= 0){
				break;
			}
			else {
				countries = matchingCountries;
			}
		}
		Country[] resultCountries = new Country[countries.size()];
		for (int i = 0; i < resultCountries.length; i++){
			resultCountries[i] = new Country(countries.get(i));
		}
		return resultCountries;
	}

	private ArrayList<String> getMatchingCountriesForCC(int cc) {
		ArrayList<String> matchedCountries = new ArrayList<String>();
		
		if (mEntries == null) {
			mEntries = mContext.getResources().getStringArray(R.array.countries_list);
		}
		for (int i = 0; i < mEntries.length; i++){
			// This is a substring match, so "+4" also hits "+44" or "+420"; checking more digits
			// is what separates them.
			if (mEntries[i].contains("+" + cc)){
				matchedCountries.add(mEntries[i]);
			}
		}
		return matchedCountries;
	}
	

	/**
	 * The + quantifier makes an empty string fail.
	 */
	private static String PHONE_NUMBER_PATTERN = "^[0-9\\-#\\+\\*\\(\\)]+$";
	/**
	 * Checks that the string consists only of ASCII digits, '-', '#', '+', '*', '(' and ')'.
	 */
	public static boolean isPhoneNumber(String string) {
		return Pattern.matches(PHONE_NUMBER_PATTERN, string);
	}

	public class Country {
		
		private String name;
		private int countryCode;
		private String rawCountryString;
		private String prefix;
		private static final String CC_START_PATTERN = "(+";
		
		@Override
		public String toString() {
			return "Country [name=" + name + ", countryCode=" + countryCode
					+ ", prefix=" + prefix + "]";
		}
		
		/**
		 * Expects "Name (+code) prefix": e.g. "Poland (+48) [PL]" gives name "Poland", code 48 and
		 * prefix "[PL]"; the text between "(+" and the next ")" must parse as an int.
		 */
		public Country(String rawCountryInfo){
			this.rawCountryString = rawCountryInfo;
			String countryToParse = rawCountryInfo;
			
			int strPos = countryToParse.indexOf(CC_START_PATTERN);
			int nextPos = countryToParse.indexOf(")", strPos);
			
			this.name = countryToParse.substring(0, strPos).trim();
			this.countryCode = Integer.parseInt(countryToParse.substring(strPos + 2, nextPos));
			this.prefix = countryToParse.substring(nextPos + 1).trim();
		}
		
		/**
		 * Leaves rawCountryString null; only the parsing constructor records it.
		 */
		public Country(String name, int countryCode, String prefix){
			this.name = name;
			this.countryCode = countryCode;
			this.prefix = prefix;
		}
		
		public String getName() {
			return name;
		}
		
		public int getCountryCode() {
			return countryCode;
		}
		
		public String getRawCountryString() {
			return rawCountryString;
		}
		
		/**
		 * Drops the first and last characters of the prefix, so "[PL]" yields "PL".
		 */
		public String getIso(){
			String iso = prefix.substring(1);
			return iso.substring(0, iso.length() - 1);
		}
	}
	
}

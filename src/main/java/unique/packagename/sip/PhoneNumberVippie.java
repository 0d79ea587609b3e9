/*
 * Prepares and formats phone numbers against a country code using libphonenumber. Numbers are
 * first reduced to digits, '*', '#' and a possible leading '+'. An international prefix ('+',
 * "00", "011") is then stripped, or a trunk '0' is replaced by the country code, or the country
 * code is prepended. Brazil ("55") uses a variant that also drops a two-digit code listed in
 * brasilOperators after the trunk '0'. The formatting and lookup methods convert numbers to the
 * "+"-prefixed form through normalizePrefix before parsing, and fall back to the input or null
 * when parsing fails.
 */
package unique.packagename.sip;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalvatra.util.Log;

public class PhoneNumberVippie {
	/**
	 * One shared library instance serves every static method.
	 */
	private static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

	public static String BRASIL_CC = "55";

	/**
	 * Compared by prefix against the digits that follow a trunk '0' in vippieParseBrasil.
	 */
	private static String[] brasilOperators = new String[] { "12", "13", "14", "15", "16", "17",
			"18", "19", "21", "23", "24", "25", "26", "27", "28", "29", "31", "32", "34", "35",
			"36", "38", "41", "42", "43", "45", "46", "47", "48", "49", "51", "52", "53", "54",
			"56", "57", "58", "61", "62", "63", "64", "65", "67", "69", "71", "72", "75", "81",
			"84", "85", "89", "91", "95", "96", "98" };

	public static String prepareNumber(String number, String countryCode) {
		if (number == null) {
			return "";
		}
		// A leading "int" marker is removed before parsing and put back on the result. replace
		// removes every "int", not only the leading one.
		boolean international = number.startsWith("int");
		number = international ? number.replace("int", "") : number;
		number = normalize(number);
		// Choosing the parser by country code means that only "55" takes the Brazilian rules.
		if (countryCode.equals(BRASIL_CC)) {
			number = vippieParseBrasil(number, countryCode);
		} else {
			number = vippieParseStandard(number, countryCode);
		}
		return international ? ("int" + number) : number;
	}

	/**
	 * Removes the +, 00 and 011 prefixes and the country code.
	 */
	public static String getRawNumber(String number, String countryCode) {
		// The prefixes are stripped in sequence, not as alternatives. With country code "48",
		// "+4812345" becomes "4812345" and then "12345". "0123" becomes "48123" and then "123".
		if (number.startsWith("+")) {
			number = number.substring(1);
		}
		if (number.startsWith("00")) {
			number = number.substring(2);
		}
		if (number.startsWith("011")) {
			number = number.substring(3);
		}

		if (number.startsWith("0")) {
			number = countryCode + number.substring(1);
		}
		if (number.startsWith(countryCode)) {
			number = number.replaceFirst(countryCode, "");
		}

		return number;
	}

	public static String normalize(String number) {
		if (number.contains("+")) {
			// Any '+' anywhere yields a single leading '+'; for example, "+48 (12) 34#" becomes
			// "+481234#".
			return "+" + number.replaceAll("[^0-9*#]", "");
		}

		return number.replaceAll("[^0-9*#]", "");
	}

	public static String vippieParseStandard(String number, String countryCode) {
		// Numbers containing '*' pass through untouched. With country code "48", "0123" becomes
		// "48123", "123" becomes "48123", and "4812" stays as it is.
		if (!number.contains("*")) {
			if (number.startsWith("+")) {
				number = number.substring(1);
			} else if (number.startsWith("00")) {
				number = number.substring(2);
			} else if (number.startsWith("011")) {
				number = number.substring(3);
			} else if (number.startsWith("0")) {
				number = countryCode + number.substring(1);
			} else if (!number.startsWith(countryCode)) {
				number = countryCode + number;
			}
		}
		return number;
	}

	/**
	 * Unlike the standard parser, this one has no '*' exemption and no "011" branch.
	 */
	protected static String vippieParseBrasil(String number, String countryCode) {
		if (number.startsWith("+")) {
			number = number.substring(1);
		} else if (number.startsWith("00")) {
			number = number.substring(2);
		} else if (number.startsWith("0")) {
			String rest = number.substring(1);
			number = countryCode;
			// With country code "55", "01234567" has the rest "1234567", which starts with "12",
			// so the result is "55" plus "34567".
			number += startsWithBrasilOperatorCode(rest) ? rest.substring(2) : rest;
		} else if (!number.startsWith(countryCode)) {
			number = countryCode + number;
		}
		return number;
	}

	protected static boolean startsWithBrasilOperatorCode(String number) {
		boolean result = false;

		for (String operator : brasilOperators) {
			if (number.startsWith(operator)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static String normalizePrefix(String number, String storedCC, String replacePrefix) {
		String normalizedNumber = normalize(number);
		if (normalizedNumber.startsWith(storedCC)) {
			// With an empty storedCC, this branch is always taken and vippieParseStandard only
			// strips '+', "00", "011" or a leading '0'. So normalizePrefix(n, "", "+") turns
			// "0048123" into "+48123".
			return replacePrefix + storedCC + vippieParseStandard(normalizedNumber, storedCC);
		}
		return replacePrefix + vippieParseStandard(normalizedNumber, storedCC);
	}

	public static String formatNumber(String number, String country) {
		String formattedNumber = null;
		// Empty numbers and numbers with '*' are returned unformatted.
		if (TextUtils.isEmpty(number) || number.contains("*")) {
			return number;
		}
		try {
			String prefix = getPrefix(number);
			if (prefix.isEmpty()) {
				Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(
						normalizePrefix(number, country, "+"), "");
				formattedNumber = phoneNumberUtil.format(phoneNumber,
						PhoneNumberFormat.INTERNATIONAL);
				// Removes the '+' and the country digits from the international format, so only
				// the national part is shown.
				formattedNumber = formattedNumber.substring(country.length() + 1);
				formattedNumber = formattedNumber.replace("*", "");
			} else {
				// The number carries a '+' after normalizePrefix, so the country is taken from the
				// number itself. The original '+', "00" or "011" then replaces the formatted '+'.
				Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(
						normalizePrefix(number, "", "+"), "PL");

				formattedNumber = prefix
						+ phoneNumberUtil.format(phoneNumber, PhoneNumberFormat.INTERNATIONAL)
								.substring(+1);
				formattedNumber = formattedNumber.replace("*", "");
			}
		} catch (NumberParseException e) {
			// On a parse failure, the caller gets back the unformatted input.
			formattedNumber = number;
			Log.w("PhoneNumberVippie falied parsing number:" + e.getMessage());
		}
		return formattedNumber;
	}

	public static String getIsoFromNumber(String number, String country) {
		String numberWithCCPrefix = normalizePrefix(number, country, "+");
		String iso = null;
		try {
			// The region is looked up from the number with two zeros appended. When no region
			// matches, the first region for its country code is used. Any exception yields null.
			Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(numberWithCCPrefix + "00",
					"");
			iso = phoneNumberUtil.getRegionCodeForNumber(phoneNumber);
			Log.d("PhoneNumberVippie countryCode " + phoneNumber.toString() + " iso " + iso);
			if (iso == null) {
				iso = phoneNumberUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode());
				Log.d("PhoneNumberVippie iso from CountryCode" + iso);
			}
		} catch (Exception e) {
			iso = null;
		}
		return iso;
	}

	public static String getNationalNumber(String number) {
		String numberWithCCPrefix = normalizePrefix(number, "", "+");
		String nationalNUmberString = numberWithCCPrefix;
		try {
			Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(numberWithCCPrefix, "");
			long nationalNUmber = phoneNumber.getNationalNumber();
			Log.d("PhoneNumberVippie nationalNUmber " + nationalNUmber);
			// Converting through a long drops any leading zeros of the national part. On failure,
			// the "+"-prefixed normalised string is returned instead.
			nationalNUmberString = String.valueOf(nationalNUmber);
		} catch (Exception e) {
			nationalNUmberString = numberWithCCPrefix;
		}
		return nationalNUmberString;
	}

	public static String getCountryCodeFromNumber(String number) {
		String countryCodeString = null;
		try {
			String prefix = getPrefix(number);
			// Only numbers with an international prefix are parsed; without one, the result is
			// null.
			if (!prefix.isEmpty()) {
				String normalizedNumber = normalizePrefix(number, "", "+");
				Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(normalizedNumber, "");
				int countryriscCode = phoneNumber.getCountryCode();
				Log.d("PhoneNumberVippie countryCode " + countryriscCode);
				countryCodeString = String.valueOf(countryriscCode);
			}
		} catch (Exception e) {
			countryCodeString = null;
		}
		return countryCodeString;
	}

	public static String getPrefix(String number) {
		String prefix = "";
		// The prefixes are tested in the order '+', "00", "011". A number with none of them gives
		// an empty string, which is what formatNumber and getCountryCodeFromNumber branch on.
		if (number.startsWith("+")) {
			prefix = "+";
		} else if (number.startsWith("00")) {
			prefix = "00";
		} else {
			if (number.startsWith("011")) {
				prefix = "011";
			}
		}
		return prefix;
	}
}

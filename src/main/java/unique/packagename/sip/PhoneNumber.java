/*
 * Normalises dialled numbers through a fixed pipeline. It keeps only the digits plus a leading '+'
 * or '*' and a trailing '#', then adjusts the leading characters by up to two passes, then strips
 * a trailing '*'. Numbers that begin with neither '0', '+', '*' nor '9' get a default prefix,
 * which comes from setDefaultPrefix or from the MSISDN prefix in settings. Trace: "+48 (12)
 * 345-67" becomes "+481234567", the first pass drops the '+', and normalizeAndAddPlus turns the
 * result back into "+481234567".
 */
package unique.packagename.sip;

import unique.packagename.VippieApplication;
import unique.packagename.util.StringUtils;

public class PhoneNumber {

	private static String sDefaultPrefix = null;

	public static String normalizeAndAddPlus(String phoneNumber) {
		// A normalised number that already begins with one of these is returned unchanged; any
		// other number gets a '+' in front.
		String[] prefixes = { "+", "*", "00" };
		phoneNumber = normalize(phoneNumber);
		if (phoneNumber != null) {
			for (String prefix : prefixes) {
				if (phoneNumber.startsWith(prefix)) {
					return phoneNumber;
				}
			}
			return "+" + phoneNumber;
		}
		return phoneNumber;
	}

	/**
	 * @return null if phoneNumber is null
	 */
	public static String normalize(String phoneNumber) {

		String normalizedPhoneNumber = phoneNumber;

		// Null or whitespace-only input skips everything and is returned as given.
		if (!StringUtils.isNullOrEmptyWhenTrimmed(phoneNumber)) {
			normalizedPhoneNumber = removeIllegalCharacters(phoneNumber);
			StringBuffer normalizedPhoneNumberBuffer = new StringBuffer(normalizedPhoneNumber);
			char firstCharacter;
			if (normalizedPhoneNumberBuffer.length() > 0) {
				firstCharacter = checkFirstCharacterFirstPass(normalizedPhoneNumberBuffer);
				// The second pass runs only after a leading '0' was removed. "00123" loses both
				// zeros and gives "123". "0123" loses one zero, and the default prefix is then
				// added in front of "123".
				if (firstCharacter == '0' && normalizedPhoneNumberBuffer.length() > 0) {
					firstCharacter = checkFirstCharacterSecondPass(normalizedPhoneNumberBuffer);
				}
			}
			// Checked again because the first pass can empty the buffer; for example, "0" is left
			// with no characters.
			if (normalizedPhoneNumberBuffer.length() > 0) {
				checkLastCharacter(normalizedPhoneNumberBuffer);
			}

			normalizedPhoneNumber = normalizedPhoneNumberBuffer.toString();
		}

		return normalizedPhoneNumber;
	}

	private static String removeIllegalCharacters(String phoneNumber) {
		char[] firstCharacters = new char[] { '+', '*' };
		char[] lastCharacters = new char[] { '#' };

		Character firstCharacter = null;
		Character lastCharacter = null;

		if (phoneNumber.length() > 0) {
			firstCharacter = phoneNumber.charAt(0);

			if (phoneNumber.length() > 1) {
				lastCharacter = phoneNumber.charAt(phoneNumber.length() - 1);
			}
		}
		String phoneNumberWithoutIllegalCharacters = phoneNumber.replaceAll("\\D", "");
		// Two extra slots leave room for the optional kept first and last characters.
		StringBuffer buffer = new StringBuffer(phoneNumberWithoutIllegalCharacters.length() + 2);

		// A '+' or '*' survives only in first place, and a '#' only in last place, which needs a
		// length of at least 2. Every other non-digit is dropped.
		if (firstCharacter != null && contains(firstCharacter, firstCharacters)) {
			buffer.append(firstCharacter.charValue());
		}
		buffer.append(phoneNumberWithoutIllegalCharacters);
		if (lastCharacter != null && contains(lastCharacter, lastCharacters)) {
			buffer.append(lastCharacter.charValue());
		}

		return buffer.toString();
	}

	private static boolean contains(char character, char[] array) {
		boolean result = false;

		for (char characterInArray : array) {
			if (character == characterInArray) {
				result = true;
				break;
			}
		}

		return result;
	}

	private static char checkFirstCharacterFirstPass(StringBuffer phoneNumber) {
		char firstCharacter = phoneNumber.charAt(0);

		switch (firstCharacter) {
		case '0':
			phoneNumber.delete(0, 1);
			break;

		case '+':
			// The '+' is removed and '+' is returned, so no second pass runs and no default prefix
			// is added.
			phoneNumber.delete(0, 1);
			break;

		case '*':
		// Numbers starting with '*' or '9' are left exactly as they are, with no default prefix.
		case '9':
			break;

		default:
			phoneNumber.insert(0, getDefaultPrefix());
		}

		return firstCharacter;
	}

	private static char checkFirstCharacterSecondPass(StringBuffer phoneNumber) {
		char firstCharacter = phoneNumber.charAt(0);

		switch (firstCharacter) {
		case '0':
			phoneNumber.delete(0, 1);
			break;

		case '*':
			break;

		default:
			phoneNumber.insert(0, getDefaultPrefix());
		}

		return firstCharacter;
	}

	private static char checkLastCharacter(StringBuffer phoneNumber) {
		int lastCharacterIndex = phoneNumber.length() - 1;
		char lastCharacter = phoneNumber.charAt(lastCharacterIndex);

		switch (lastCharacter) {
		case '*':
			// A trailing '*' left after the earlier steps is dropped; for example, a lone "*" ends
			// up empty.
			phoneNumber.delete(lastCharacterIndex, lastCharacterIndex + 1);
			break;

		default:
			// do nothing
		}

		return lastCharacter;
	}

	public static void setDefaultPrefix(String prefix) {
		sDefaultPrefix = prefix;
	}

	private static String getDefaultPrefix() {
		// A value set through setDefaultPrefix takes precedence over the settings value for every
		// later call.
		if (sDefaultPrefix != null) {
			return sDefaultPrefix;
		}
		return VippieApplication.getSettings().getMSISDNPrefix();
	}

}

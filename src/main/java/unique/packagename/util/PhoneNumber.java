package unique.packagename.util;

public class PhoneNumber {

	/**
	 * Strips every character except digits and '+'.
	 */
	public static String normalize(String phoneNumber) {

		// Null passes through unchanged.
		if (phoneNumber == null) {
            return null;
        }

		// For example, "+1 (555) 010-99" becomes "+155501099".
		return phoneNumber.replaceAll("[^\\d\\+]", 	"");
	}
}

/*
 * Returns true only when a username has at least six characters, passes RegistrationUtils'
 * allowed-character check, and does not start with a number. It gives a plain yes or no, without
 * the reason that VippieUserUtil reports.
 */
package unique.packagename.util;

import unique.packagename.registration.RegistrationUtils;

/**
 * Class for validating user vippie id.
 * 
 */
public class VippieIdValidator {
	
	private static final int MIN_USERNAME_LENGTH = 6;

	/**
	 * Validates if given username is correct vippie id.
	 * 
	 * @param username
	 *            username to validate
	 * @return true if correct vippie id, false otherwise
	 */
	public static boolean isVippieIdValid(String username) {
		// && short-circuits, so the length check runs first; a null username throws
		// NullPointerException at length().
		return isUsernameLongEnough(username)
				&& (RegistrationUtils.containsOnlyVippieIdChars(username))
				&& !RegistrationUtils.startsWithNumber(username);
	}

	private static boolean isUsernameLongEnough(String username) {
		return username.length() >= MIN_USERNAME_LENGTH;
	}
	
	

}

/*
 * Checks whether text looks like an e-mail address by matching one regular expression against the
 * whole input.
 */
package unique.packagename.util;

import java.util.regex.Pattern;

public class EmailValidator {

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	public static boolean isValidEmail(CharSequence email) {
		// Null gives false instead of throwing.
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}
}

/*
 * Null-safe string checks, MD5 hex hashing, URL escaping and reading a stream into text; every
 * method is static and keeps no state.
 */
package unique.packagename.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.jalvatra.util.Log;

public class StringUtils {

	/** Characters not allowed as they are in a URL; each is percent-encoded. */
	private static final String URL_ILLEGAL_CHARACTERS = " \"<>\\^`{|},";

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNullOrEmptyWhenTrimmed(String str) {
		// Text made only of whitespace counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean startsWithDigit(String str) {
		// Character.isDigit also accepts non-ASCII digits.
		return !isNullOrEmpty(str) && Character.isDigit(str.charAt(0));
	}

	/**
	 * @return Lower-case hex MD5 digest (32 characters) of the UTF-8 bytes of the text.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Each byte prints as two hex digits, so the 16-byte digest gives 32 characters; %02x
			// prints a negative byte unsigned, so -1 becomes 'ff'.
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(e);
		} catch (UnsupportedEncodingException e) {
			Log.e(e);
		}
		// Reached only when MD5 or UTF-8 is unavailable; the error is logged and an empty string
		// is returned.
		return "";
	}

	/**
	 * Percent-encodes the characters that may not appear in a URL as they are (space, quote,
	 * comma, braces, ...) and the non-ASCII ones (as UTF-8), leaving the rest of the URL as it is.
	 */
	public static String urlEscapingIllegalCharacters(String url) {
		StringBuilder sb = new StringBuilder(url.length() + 16);
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Characters 0x21 to 0x7F pass unless listed as illegal; space, control and non-ASCII
			// characters are encoded. For example ' ' becomes %20 and 'é' becomes %C3%A9, while
			// '%' passes, so sequences already encoded stay as they are.
			if (c < 0x80 && c > 0x20 && URL_ILLEGAL_CHARACTERS.indexOf(c) < 0) {
				sb.append(c);
			} else {
				byte[] bytes;
				try {
					bytes = String.valueOf(c).getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a required charset, so this branch does not run in practice; it
					// would fall back to the low byte of the char.
					bytes = new byte[] { (byte) c };
				}
				for (byte b : bytes) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the whole stream as UTF-8 text, lines joined with '\n'. The stream is not closed.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		// Line terminators of any kind become '\n', and a final newline is added even if the input
		// had none.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append('\n');
		}
		return sb.toString();
	}
}

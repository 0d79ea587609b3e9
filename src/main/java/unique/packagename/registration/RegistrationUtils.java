/*
 * Static, stateless helpers for registration: generating a random password and checking passwords,
 * numeric codes and identifier strings against fixed character rules.
 */
package unique.packagename.registration;

import java.security.SecureRandom;
import java.util.Random;

public class RegistrationUtils {

	/**
	 * Draws 13 characters from a 70-character alphabet with SecureRandom and retries until
	 * isPassOk accepts the result; i counts the attempts. Digits are listed twice, so each digit
	 * is twice as likely as any letter, and 'v'/'V' never appear.
	 */
	public static String generatePass() {
		String alphabets = "abcdefghijklmnopqrstuwxyz";
				alphabets +="12345678901234567890";
				alphabets +="ABCDEFGHIJKLMNOPQRSTUWXYZ";
		Random rnd = new SecureRandom();
		String pass = "";
		boolean isPassValid = false;
		int i=0;
		while(!isPassValid){
			pass = "";
			for (int j = 0; j < 13; j++) {
				pass += alphabets.charAt(rnd.nextInt(alphabets.length()));
			}
			isPassValid = isPassOk(pass);
			i++;
		}
		System.out.println("pass generation count "+i);
		return pass;
	}

	/**
	 * True only when there is at least one uppercase letter, one lowercase letter and one digit;
	 * an empty string fails.
	 */
	public static boolean isPassOk(String pass) {
		boolean isPassOk = true;
		boolean isContainUpperCase = false;
		boolean isContainLowerCase = false;
		boolean isContainDigital = false;

		char ar[] = pass.toCharArray();
		for (char c : ar) {
			if (Character.isUpperCase(c)) {
				isContainUpperCase = true;
				break;
			}
		}
		ar = pass.toCharArray();
		for (char c : ar) {
			if (Character.isLowerCase(c)) {
				isContainLowerCase = true;
				break;
			}
		}
		ar = pass.toCharArray();
		for (char c : ar) {
			if (Character.isDigit(c)) {
				isContainDigital = true;
				break;
			}
		}
		if(!isContainUpperCase || !isContainLowerCase || !isContainDigital)
			isPassOk = false;
		return isPassOk;
	}

	private static final int LOWER_CODE_VALUE = 1000;

	private static final int UPPER_CODE_VALUE = 9999;

	/**
	 * Input that cannot be parsed leaves codeInt at 0 and fails. The range is 1000 to 9999
	 * inclusive, so "0999" parses to 999 and fails.
	 */
	public static boolean isCodeValid(String code) {
		boolean isValid = false;
		int codeInt = 0;
		try {
			codeInt = Integer.parseInt(code);
		} catch (Exception e) {
		}
		if (codeInt >= LOWER_CODE_VALUE && codeInt <= UPPER_CODE_VALUE)
			isValid = true;
		return isValid;
	}

	public static boolean containsOnlyLetersAndNumbers(String string) {
		// Must start with a letter, and each later letter or digit may have a single '.' or '_'
		// before it, so "a.b1" passes while "a..b" and "a." fail.
		return string.matches("^[a-zA-Z]([\\._]?[a-zA-Z0-9])*");
	}
	
	public static boolean containsOnlyVippieIdChars(String vippieId) {
		return vippieId.matches("^[a-zA-Z]([\\._]?[a-zA-Z0-9])*");
	}
	
	public static boolean startsWithNumber(String string) {
		// matches() needs the whole string to fit the pattern: "12ab" passes, "12-a" does not.
		return string.matches("^[0-9]{1,}\\w*");
	}
}

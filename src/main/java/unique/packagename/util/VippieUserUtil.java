/*
 * Validates usernames and passwords for registration. Username checks return string resource ids,
 * so the caller can show the message directly. Password checks only test length.
 */
package unique.packagename.util;

import com.beeptool.beeptool.R;

import unique.packagename.registration.RegistrationUtils;

public class VippieUserUtil {

  public static final int MIN_USERNAME_LENGTH = 6;
  public static final int MIN_PASSWORD_LENGTH = 6;

  /**
   * The result codes are message resource ids, not small integers; test success by comparing with
   * USERNAME_OK.
   */
  public static final int USERNAME_OK = R.string.set_username_msg_username_correct;
  public static final int PASSWORD_BAD = R.string.registration_password_bad;
  public static final int PASSWORD_NOT_MATCHING = R.string.registration_password_not_match;
  public static final int USERNAME_STARTS_WITH_NUMBERS = R.string.set_username_msg_username_can_t_start_with_number;
  public static final int USERNAME_CONTAINS_FORBIDDEN_CHARS = R.string.set_username_msg_only_letters_and_numbers;
  public static final int USERNAME_TO_SHORT = R.string.set_username_msg_username_is_to_short;

  /**
   * Validates if given username is correct vippie id.
   * 
   * @param vippieId
   *          username to validate
   * @return string resource id describing the validation result
   */
  public static int isVippieIdValidWithExplain(String vippieId) {
    // The checks run in a fixed order that decides which message wins. For "1a", the
    // starts-with-number message is returned rather than too-short, even though it has only two
    // characters.
    if (RegistrationUtils.startsWithNumber(vippieId)) {
      return USERNAME_STARTS_WITH_NUMBERS;
    }

    if (!RegistrationUtils.containsOnlyVippieIdChars(vippieId)) {
      return USERNAME_CONTAINS_FORBIDDEN_CHARS;
    }

    if (!isUsernameLongEnough(vippieId)) {
      return USERNAME_TO_SHORT;
    }
    return USERNAME_OK;
  }

  public static boolean isUsernameLongEnough(String username) {
    return  username.length() >= MIN_USERNAME_LENGTH;
  }

  /**
   * Length is the only rule: "abcdef" passes and "abcde" fails. A null password throws
   * NullPointerException.
   */
  public static boolean isValidPassword(String password) {
    return isPasswordLongEnough(password) ;
  }

  public static boolean isPasswordLongEnough(String password) {
    return password.length() >=  MIN_PASSWORD_LENGTH;
  }

}

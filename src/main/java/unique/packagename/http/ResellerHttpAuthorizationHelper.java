/*
 * Builds identification strings from the stored account settings. The user agent is the dialer
 * name, ";and;" and the app version. The authorization string is the user name, a colon and the
 * SHA-1 hash of the password.
 */
package unique.packagename.http;

import com.jalvatra.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unique.packagename.VippieApplication;
import unique.packagename.settings.AndroidSettings;

public class ResellerHttpAuthorizationHelper {

    public static String getDialerUserAgent() {
        return VippieApplication.getSettings().getResellerDialerName() + ";and;" + VippieApplication.getAppVersion();
    }

    public static String getResellerAuthorizationString() {
        AndroidSettings settings = VippieApplication.getSettings();
        // Example: user "bob" gives "bob:" followed by 40 lowercase hex digits.
        return settings.getUserName() + ":" + getSHA1HashedString(settings.getPassword());
    }

    public static String getHashedPassword() {
        final AndroidSettings settings = VippieApplication.getSettings();
        String accountPassword = settings.getPassword();

        return getSHA1HashedString(accountPassword);
    }

    /**
     * Hex-encodes each of the 20 digest bytes as two uppercase digits, then lowercases the whole
     * string, giving 40 lowercase hex characters. Returns an empty string if SHA-1 or UTF-8 is
     * unavailable. A null input throws NullPointerException.
     */
    public static String getSHA1HashedString(String textToBeHased) {
        StringBuilder sha1HashedPass = new StringBuilder();

        MessageDigest digest;
        byte[] byteData;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            byteData = digest.digest(textToBeHased.getBytes("UTF-8"));
            for (byte b : byteData) {
                sha1HashedPass.append(String.format("%02X", b));
            }

        } catch (NoSuchAlgorithmException e) {
            Log.e(e);
            return "";
        } catch (UnsupportedEncodingException e) {
            Log.e(e);
            return "";
        }
        String result = sha1HashedPass.toString();
        return result.toLowerCase();
    }

}

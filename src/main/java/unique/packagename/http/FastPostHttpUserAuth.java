/*
 * Fills the authorization hook of FastPostHttp with the signed-in user's name and password, read
 * from the app settings each time the header is set.
 */
package unique.packagename.http;

import android.util.Base64;

import unique.packagename.VippieApplication;
import com.jalvatra.settings.Settings;

/**
 * Sends POST authorized with the user's own credentials ("Basic user:password").
 */
public class FastPostHttpUserAuth extends FastPostHttp {
    @Override
    protected void setPostAuthorizationHeader() {
        final Settings settings = VippieApplication.getSettings();
        // NO_WRAP keeps the Base64 text on one line, because a line break would break the header.
        // getBytes uses the platform default charset.
        mPost.setHeader("Authorization", "Basic "
                + Base64.encodeToString(String.format("%s:%s", settings.getUserName(), settings.getPassword()).getBytes(), Base64.NO_WRAP));
    }
}

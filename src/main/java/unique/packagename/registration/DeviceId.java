/*
 * Builds a per-device identifier by MD5-hashing a hardware or system id together with the reseller
 * dialer name from the app settings, and can also format it with dashes like a SIP instance id.
 * The raw id starts with ANDROID_ID. If that fails isBadUDID, the telephony device id is tried.
 * When the telephony id is null, the chain continues with the build serial, the build id,
 * ANDROID_ID again, and finally a random value saved in private preferences so that it survives
 * restarts.
 */
package unique.packagename.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalvatra.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;

import unique.packagename.VippieApplication;
import unique.packagename.util.StringUtils;

public class DeviceId {

    private static final int MODEL_LENGTH = 4;
    private static final String UDID_PREFS = "pref.udid.random";
    private static final String UDID_RANDOM = "random_udid";

    private static String getDeviceId() {
        return StringUtils.md5(generateUDID(VippieApplication.getContext())
                + VippieApplication.getSettings().getResellerDialerName());
    }

    /**
     * Dashes go in at 8, 13, 18 and 23, each index counting the dashes already added. A
     * 32-character hash "aaaaaaaabbbbccccddddeeeeeeeeeeee" therefore becomes
     * "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee". The hash needs at least 20 characters, or the last
     * insert throws.
     */
    public static String getDeviceIdSipInstanceLikeFormat() {
        final String substring = getDeviceId();
        StringBuilder sb = new StringBuilder(substring);
        sb.insert(8, "-");
        sb.insert(13, "-");
        sb.insert(18, "-");
        sb.insert(23, "-");

        return sb.toString();
    }

    /**
     * ANDROID_ID wins whenever it passes isBadUDID, and the telephony-based chain is only a
     * fallback.
     */
    private static String generateUDID(Context c) {
        String udid = generateUdidProperWay(c);
        if (isBadUDID(udid)) {
            udid = generateVippieRegistrationLikeUdidNew(c);
        }
        return udid;
    }

    private static String generateUdidProperWay(Context c) {
        String udid = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return udid;
    }

    public static String generateVippieRegistrationLikeUdidNew(Context ctx) {

        // Only a null telephony id starts the fallback chain. A non-null value is returned without
        // an isBadUDID check.
        String udid = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        // may return null on some devices, because of limited memory for
        // example or non gsm devices
        if (udid == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                udid = android.os.Build.SERIAL;
            }
            if (isBadUDID(udid)) {
                udid = android.os.Build.ID;
                if (isBadUDID(udid)) {
                    udid = generateUdidProperWay(ctx);
                    if (isBadUDID(udid)) {
                        udid = generateRandomUdid(ctx);
                    }
                }
            }
        }

        return udid;
    }

    private static String generateRandomUdid(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(UDID_PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString(UDID_RANDOM, "");
        // The random id is generated and committed only once, and later calls read it back, so it
        // stays the same for this install.
        if (StringUtils.isNullOrEmpty(udid)) {
            final SharedPreferences.Editor edt = prefs.edit();
            SecureRandom random = new SecureRandom();
            udid = new BigInteger(64, random).toString(16);
            edt.putString(UDID_RANDOM, udid);
            edt.commit();
            Log.e("DeviceId : random udid " + udid);
        }
        return udid;
    }

    /**
     * Rejects null, any id shorter than 15 characters, and one fixed value.
     */
    private static boolean isBadUDID(String udid) {
        return null == udid || udid.equals("9774d56d682e549c") || udid.length() < 15;
    }

}

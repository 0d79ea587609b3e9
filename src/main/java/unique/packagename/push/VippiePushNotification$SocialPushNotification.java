/*
 * Defines the social new-user tag "cj" with routing ID 3 and turns a platform key into a Platform
 * code.
 */
package unique.packagename.push;

public class VippiePushNotification$SocialPushNotification extends VippiePushNotification {
    public static final int ID = 3;

    /**
     * Push notification tags
     * */
    public static final String SOCIAL_NEW_USER_TAG = "cj";

    public static final String NOTIFICATION_TAGS = SOCIAL_NEW_USER_TAG;



    /**
     * Compares the key with the literal tags "and", "ios", "bb" and "sym"; "pc", null or any other
     * key gives UNKNOWN. For example, "bb" returns 2 and "pc" returns 4.
     */
    public static int getPlatrofmFromKey(String keyFromPushIntent) {
        int ret = VippiePushNotification$SocialPushNotification$Platform.UNKNOWN;
        if("and".equals(keyFromPushIntent)) {
            ret = VippiePushNotification$SocialPushNotification$Platform.ANDROID;
        } else if("ios".equals(keyFromPushIntent)) {
            ret = VippiePushNotification$SocialPushNotification$Platform.IOS;
        } else if ("bb".equals(keyFromPushIntent)) {
            ret = VippiePushNotification$SocialPushNotification$Platform.BB;
        } else if ("sym".equals(keyFromPushIntent)) {
            ret = VippiePushNotification$SocialPushNotification$Platform.SYMBIAN;
        }
        return ret;
    }
}

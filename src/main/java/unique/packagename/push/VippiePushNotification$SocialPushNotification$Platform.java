/*
 * Holds integer codes for sender platforms, private tag strings that name them, and a reference to
 * the owning social notification.
 */
package unique.packagename.push;

public class VippiePushNotification$SocialPushNotification$Platform {
    public static final int ANDROID = 0;
    public static final int IOS = 1;
    public static final int BB = 2;
    public static final int SYMBIAN = 3;
    public static final int PC = 4;
    /**
     * UNKNOWN has the same value 4 as PC, so the two codes compare equal.
     */
    public static final int UNKNOWN = 4;

    private static final String ANDROID_TAG = "and";
    private static final String IOS_TAG = "ios";
    private static final String BB_TAG = "bb";
    private static final String SYMBIAN_TAG = "sym";
    private static final String PC_TAG = "pc";
    /*
     * Push notification platform tags reference: android = and ios =
     * apple bb = blackberry sym = symbian
     */
    private final VippiePushNotification$SocialPushNotification socialNotification;

    public VippiePushNotification$SocialPushNotification$Platform(VippiePushNotification$SocialPushNotification socialNotification) {
        this.socialNotification = socialNotification;
    }
}

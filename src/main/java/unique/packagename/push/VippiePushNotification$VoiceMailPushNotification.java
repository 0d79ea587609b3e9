/*
 * Defines the voicemail routing tag "vn" with ID 2 and tells video mail from voice mail by the
 * type value.
 */
package unique.packagename.push;

public class VippiePushNotification$VoiceMailPushNotification extends
        VippiePushNotification {
    public static final int ID = 2;

    /**
     * Push notification tags
     *
     */
    @SuppressWarnings("unused")
    private static final String VIDEO_MAIL_TAG = "video";
    @SuppressWarnings("unused")
    private static final String VOICE_MAIL_TAG = "voice";
    public static final String VOICEMAIL_TAG = "vn";
    /**
     * Only "vn" routes to this notification.
     */
    public static final String NOTIFICATION_TAGS = VOICEMAIL_TAG;

    /**
     * Returns true only for "video"; "voice", null or any other value gives false.
     */
    public static boolean isVideoMail(String keyFromPushIntent) {
        boolean ret = false;
        if(VIDEO_MAIL_TAG.equals(keyFromPushIntent)) {
            ret = true;
        } else if(VOICE_MAIL_TAG.equals(keyFromPushIntent)) {
            ret = false;
        }
        return ret;
    }
}

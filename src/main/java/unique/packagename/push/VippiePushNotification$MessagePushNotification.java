/*
 * Lists the one-to-one message push tags and maps a tag to an attachment type code.
 */
package unique.packagename.push;

public class VippiePushNotification$MessagePushNotification extends VippiePushNotification {
    public static final int ID = 1;

    /**
     * Push notification tags
     * */

    //Text message
    //Video message
    //Image message
    //Audio message
    //Location message
    public static final String TEXT_MESSAGE_TAG = "tm";
    public static final String VIDEO_MESSAGE_TAG = "vm";
    public static final String IMAGE_MESSAGE_TAG = "gm";
    public static final String AUDIO_MESSAGE_TAG = "am";
    public static final String LOCATION_MESSAGE_TAG = "lm";

    /**
     * "lm" is not in this list, yet getPushNotificationIDFromLocKey still returns ID 1 for it,
     * because keys that match no list fall back to that ID.
     */
    public static final String NOTIFICATION_TAGS = TEXT_MESSAGE_TAG +
            "~~" +
            VIDEO_MESSAGE_TAG +
            "~~" +
            IMAGE_MESSAGE_TAG +
            "~~" +
            AUDIO_MESSAGE_TAG;

    /**
     * Uses the same mapping as the group-chat version: "gm" gives 0, "vm" 1, "am" 2, "lm" 3, and
     * text, null or anything else gives -1.
     */
    public static int getMessageTypeFromTag(String keyFromPushIntent) {
        int ret = -1;
        if(TEXT_MESSAGE_TAG.equals(keyFromPushIntent)) {
            ret = -1;
        } else if (IMAGE_MESSAGE_TAG.equals(keyFromPushIntent)) {
            ret = 0;
        } else if (VIDEO_MESSAGE_TAG.equals(keyFromPushIntent)) {
            ret = 1;
        } else if (AUDIO_MESSAGE_TAG.equals(keyFromPushIntent)) {
            ret = 2;
        } else if (LOCATION_MESSAGE_TAG.equals(keyFromPushIntent)) {
            ret = 3;
        }
        return ret;
    }
}

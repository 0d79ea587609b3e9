/*
 * Lists the group-chat push tags and maps a tag to a message attachment type code.
 */
package unique.packagename.push;

public class VippiePushNotification$GroupChatMessageNotification extends VippiePushNotification {
    public static final int ID = 6;

    /**
     * Push notification tags
     * */
    //Text message
    //Video message
    //Image message
    //Audio message
    public static final String TEXT_MESSAGE_TAG = "gc_tm";
    public static final String VIDEO_MESSAGE_TAG = "gc_vm";
    public static final String IMAGE_MESSAGE_TAG = "gc_gm";
    public static final String AUDIO_MESSAGE_TAG = "gc_am";
    public static final String LOCATION_MESSAGE_TAG = "gc_lm";
    public static final String NEW_GROUP_MESSAGE_TAG = "gc_ng";

    /**
     * The tags are joined with "~~" for routing; the list includes the new-group and location
     * tags, so "gc_ng" and "gc_lm" both route to ID 6.
     */
    public static final String NOTIFICATION_TAGS = NEW_GROUP_MESSAGE_TAG +
            "~~" +
            TEXT_MESSAGE_TAG +
            "~~" +
            VIDEO_MESSAGE_TAG +
            "~~" +
            IMAGE_MESSAGE_TAG +
            "~~" +
            AUDIO_MESSAGE_TAG +
            "~~" +
            LOCATION_MESSAGE_TAG;

    /**
     * Maps the image, video, audio and location tags to 0, 1, 2 and 3; text, new-group, null and
     * unknown tags all give -1. For example, "gc_am" returns 2 and "gc_ng" returns -1.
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

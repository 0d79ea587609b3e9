/*
 * Recognizes call-related push tags: "ic" for an incoming call, "mc" for a missed call, and "v"
 * for the video call type.
 */
package unique.packagename.push;

public class VippiePushNotification$CallInfoPushNotification extends VippiePushNotification {
    public static final int ID = 0;

    /**
     * Push notification tags
     * */
    //Incoming call tag -> received on incoming call
    //Missed call tag -> received on missed call
    public static final String INCOMING_CALL_TAG = "ic";
    public static final String MISSED_CALL_TAG = "mc";
    /**
     * The tags are joined with "~~" so the base class can split them when routing; here the result
     * is "mc~~ic".
     */
    public static final String NOTIFICATION_TAGS = MISSED_CALL_TAG + "~~" + INCOMING_CALL_TAG;

    /**
     * Returns true only for "ic"; "mc", null or any other value gives false, so the else branch
     * changes nothing.
     */
    public static boolean isIncomingCallInfo(String keyFromPushIntent) {
        boolean ret = false;
        if(INCOMING_CALL_TAG.equals(keyFromPushIntent)) {
            ret = true;
        } else if(MISSED_CALL_TAG.equals(keyFromPushIntent)) {
            ret = false;
        }
        return ret;
    }

    /**
     * Works like isIncomingCallInfo with the tags swapped: returns true only for "mc".
     */
    public static boolean isMissedCallInfo(String keyFromPushIntent) {
        boolean ret = false;
        if(MISSED_CALL_TAG.equals(keyFromPushIntent)) {
            ret = true;
        } else if(INCOMING_CALL_TAG.equals(keyFromPushIntent)) {
            ret = false;
        }
        return ret;
    }

    public static final String CALL_TYPE_VIDEO_TAG = "v";

    public static boolean isVideoCallType(String keyFromPushIntent) {
        return CALL_TYPE_VIDEO_TAG.equals(keyFromPushIntent);
    }
}

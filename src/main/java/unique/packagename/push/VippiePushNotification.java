/*
 * Turns a push notification key into a numeric notification ID by searching each subtype's
 * "~~"-joined tag list. It also reads caller and type fields out of the push Intent's string
 * extras. The constants name the Intent action, the extra keys and the separator that the subtype
 * tag lists share.
 */
package unique.packagename.push;

import android.content.Intent;

public abstract class VippiePushNotification {
	
	public static final String PUSH_NOTIFICATION_TYPE_INTENT_KEY = "push_notification_type";
	
	public static final String ACTION_PUSH_NOTIFICATION_INTENT = "ACTION_PUSH_NOTIFICATION_INTENT";

	/*********************************************************/
	/********************* Notification type keys *********************/
	/*********************************************************/

	public static final String PUSH_NOTIFICATION_TYPE_KEY = "key";
	
	/*********************************************************/
	/********************* Notification extra keys *********************/
	/*********************************************************/
	
	public static final String PUSH_NOTIFICATION_EXTRA_MESSAGE_KEY = "message";
	public static final String PUSH_NOTIFICATION_EXTRA_PLATFORM_KEY = "os";
	public static final String PUSH_NOTIFICATION_EXTRA_GC_TYPE = "m";
	public static final String PUSH_NOTIFICATION_EXTRA_GC_ID = "gid";
	public static final String PUSH_NOTIFICATION_EXTRA_INCOMING_CALLER_REPLACE_KEY = "ci";
	public static final String PUSH_NOTIFICATION_EXTRA_INCOMING_CALLER_CALL_TYPE_KEY = "ct";
	public static final String PUSH_NOTIFICATION_EXTRA_MESSAGE_ATT_TYPE_KEY = "extra_message_att_type";
	public static final String PUSH_NOTIFICATION_EXTRA_MESSAGE_ID_KEY = "id";
	public static final String PUSH_NOTIFICATION_EXTRA_VOICEMAIL_TYPE_KEY = "type";
	public static final String PUSH_NOTIFICATION_CALLER_KEY = "caller";
	public static final String PUSH_NOTIFICATION_CALLER_LOGIN_KEY = "cl";
	public static final String PUSH_NOTIFICATION_CALLER_DISP_NAME_KEY = "cdn";

	/**
	 * Tag separator for push notifications
	 * */
	private static final String TAG_SPLITTER = "~~";



	/**
	 * Checks the call, message, voicemail, social and group-chat tag lists in that order and
	 * returns the first matching ID. The shown tags do not overlap, so the order decides nothing
	 * now, but a tag added to two lists would resolve to the earlier one. For example, "gc_vm"
	 * gives 6, "vn" gives 2, and "xyz" or null gives 1.
	 */
	public static int getPushNotificationIDFromLocKey(String locKey) {
		if (checkTags(VippiePushNotification$CallInfoPushNotification.NOTIFICATION_TAGS, locKey)) {
			return VippiePushNotification$CallInfoPushNotification.ID;
		}
		if (checkTags(VippiePushNotification$MessagePushNotification.NOTIFICATION_TAGS, locKey)) {
			return VippiePushNotification$MessagePushNotification.ID;
		}
		if (checkTags(VippiePushNotification$VoiceMailPushNotification.NOTIFICATION_TAGS, locKey)) {
			return VippiePushNotification$VoiceMailPushNotification.ID;
		}
		if (checkTags(VippiePushNotification$SocialPushNotification.NOTIFICATION_TAGS, locKey)) {
			return VippiePushNotification$SocialPushNotification.ID;
		}
		if (checkTags(VippiePushNotification$GroupChatMessageNotification.NOTIFICATION_TAGS, locKey)) {
			return VippiePushNotification$GroupChatMessageNotification.ID;
		}
		// unknown keys are handled as message notifications
		return VippiePushNotification$MessagePushNotification.ID;
	}

	/**
	 * String.split takes a regular expression, but "~~" has no special characters, so it splits
	 * literally: "mc~~ic" becomes ["mc", "ic"]. A null locKey never equals a tag, so the method
	 * returns false for it.
	 */
	private static boolean checkTags(String notificationTags, String locKey) {
		String[] tags = notificationTags.split(TAG_SPLITTER);
		for (String tag : tags) {
			if(tag.equals(locKey)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the "key" extra; Intent.getStringExtra returns null when the extra is absent, and the
	 * readers below behave the same way.
	 */
	public static String getPushNotificationTypeTagFromIntent(Intent pushNotificationIntent) {
		return pushNotificationIntent.getStringExtra(PUSH_NOTIFICATION_TYPE_KEY);
	}
	
	/**
	 * The sender address comes from the "cl" extra, not from the "caller" one.
	 */
	public static String getPushNotificationSenderAddressFromIntent(Intent pushNotificationIntent) {
		return pushNotificationIntent.getStringExtra(PUSH_NOTIFICATION_CALLER_LOGIN_KEY);
	}

	public static String getPushNotificationCallerReplaceHeaderFromIntent(
			Intent pushNotificationIntent) {
		return pushNotificationIntent.getStringExtra(PUSH_NOTIFICATION_EXTRA_INCOMING_CALLER_REPLACE_KEY);
	}

	public static String getPushNotificationCallerCallTypeFromIntent(
			Intent pushNotificationIntent) {
		return pushNotificationIntent.getStringExtra(PUSH_NOTIFICATION_EXTRA_INCOMING_CALLER_CALL_TYPE_KEY);
	}

	public static String getPushNotificationCallerDisplayNameFromIntent(
			Intent pushNotificationIntent) {
		return pushNotificationIntent.getStringExtra(PUSH_NOTIFICATION_CALLER_DISP_NAME_KEY);
	}
	
}

/*
 * Builds, posts and cancels Android status-bar notifications for registration status, one-to-one
 * and group chat messages, group chat invites, missed calls, voicemail and active calls. Each show
 * method gathers display data from contacts, group subjects, policies and settings, and wraps an
 * Intent to the screen that should open in a PendingIntent. Most then go through
 * getNotificationCompatBuilder and NotificationManager.notify under a fixed id per kind, so a
 * newer post replaces the older one of that kind, and the clear and hide methods cancel by the
 * same ids. The static blocked number is shared by the message and invite paths and suppresses
 * their notifications. The registration status is handed to SipService instead of being posted
 * here.
 */
package unique.packagename.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.ISipMediaManager;
import com.jalvatra.util.Log;

import java.util.HashMap;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactsRepositoryImpl;
import unique.packagename.contacts.NewContactsRepository;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.AudioRecordActivity;
import unique.packagename.features.attachment.ImageViewer;
import unique.packagename.features.geolocation.MapActivity;
import unique.packagename.features.policies.PoliciesRepository;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.MsgThreadsFragment;
import unique.packagename.messages.groupchat.GroupChat;
import unique.packagename.messages.groupchat.GroupEntityImpl;
import unique.packagename.push.PushNotificationActivity;
import unique.packagename.push.VippiePushNotification;
import unique.packagename.service.SipService;
import unique.packagename.sip.SipGChatMessageDTO;
import unique.packagename.tabs.TabsFragmentActivity;

public class NotificationHelper {
    public final static String CALLED_FROM_NOTIFICATION_BAR_STATE = "CALLED_FROM_NOTIFICATION_BAR_STATE";

    public final static int STATE_REGISTRATION = 0;
    public final static int STATE_INCOMING_CALL = 1;
    public final static int STATE_IN_CALL = 2;
    public final static int STATE_UNREAD_MESSAGES = 3;
    public final static int STATE_MISSED_CALL = 4;

    /**
     * One id per notification kind: notify with an id already showing replaces that notification,
     * and cancel removes only the kind with that id.
     */
    private final static int STATUS_NOTIFICATION_ID = 1;
    private final static int MESSAGE_NOTIFICATION_ID = 2;
    private final static int VOICEMAIL_NOTIFICATION_ID = 3;
    private final static int MISSED_NOTIFICATION_ID = 4;
    private final static int INVITE_GC_NOTIFICATION_ID = 5;
    private final static int CALL_NOTIFICATION_ID = 6;
    private final static int MESSAGE_GC_NOTIFICATION_ID = 7;
    private static final int NOTIFICATION_THUMBNAIL_LENGTH = 32;
    private static HashMap<Integer, Integer> sNotificationsCountMap = new HashMap<Integer, Integer>();
    /**
     * Shared by every message and invite path: when it equals the incoming group id, caller URI or
     * caller display name, no notification is posted for that conversation.
     */
    private static String mBlockedNotificationNumber = "";

    /**
     * Only one number can be blocked at a time; a second call overwrites the first.
     */
    public static void disableSmsNotificationsFor(String disabledNumber) {
        mBlockedNotificationNumber = disabledNumber;
    }

    public static void resetSmsNotifications() {
        mBlockedNotificationNumber = "";
    }

    public static void showRegisterNotification(Context context) {
        // A session started from a push, or a disabled register icon in settings, removes any
        // existing status notification instead of showing one.
        if (VippieApplication.getSipManager().isStartedFromPushNotification() || !VippieApplication.getSettings().getRegisterIconShow()) {
            hideStatusNotification(context);
            return;
        }

        Log.d("NotificationHelper: showRegisterNotification");
        /*
         * Read actual status from the sip manager
         */
        ISipManager sipService = VippieApplication.getSipManager();
        boolean isRegistered = sipService.isRegistered();
        boolean isRegistering = sipService.isRegistering();

        /* Determine registration status */
        String statusText;
        // Registered takes priority over registering, so a manager reporting both shows the
        // registered text.
        if (isRegistered) {
            statusText = context.getText(R.string.account_registered).toString();
        } else if (isRegistering) {
            statusText = context.getText(R.string.account_trying_register).toString();
        } else {
            statusText = context.getText(R.string.account_not_registered).toString();
        }

        Settings settings = VippieApplication.getSettings();
        StringBuilder sb = new StringBuilder();
        sb.append(settings.getDisplayName());

        // With display name D and presence P the content text becomes "D: P"; an empty presence
        // leaves just "D".
        String pstatus = settings.getSipPresenceStatus();
        if (pstatus.length() > 0)
            sb.append(": ").append(pstatus);

        Class<?> intentClass = TabsFragmentActivity.class;

        int icon = R.drawable.icon;
        // A manager that is still registering also gets the inactive icon, because only
        // isRegistered is checked here.
        if (!isRegistered)
            icon = R.drawable.icon_inactive;

        // The ticker is passed as null, so the status update shows no ticker text.
        showStatusNotificationThroughForegroundService(context, intentClass, icon, null, statusText, sb.toString());
    }

    /**
     * Cancels the message, voicemail, missed call and invite notifications; the status, call and
     * group chat message notifications stay in place.
     */
    public static void hideAllNotifications(Context context) {
        hideNotification(context, MESSAGE_NOTIFICATION_ID);
        hideNotification(context, VOICEMAIL_NOTIFICATION_ID);
        hideNotification(context, MISSED_NOTIFICATION_ID);
        hideNotification(context, INVITE_GC_NOTIFICATION_ID);
    }

    public static void hideStatusNotification(Context context) {
        hideNotification(context, STATUS_NOTIFICATION_ID);
    }

    public static void showGroupChatMessageNotification(Context context, String callerUri, String callerDisplayName, String text, String groupId) {
        showGroupChatMessageNotification(context, callerUri, callerDisplayName, text, groupId, null, true);
    }

    /**
     * isNeedShowPopup false posts the notification but neither opens the popup nor plays a sound;
     * the short overload passes a null tag and true.
     */
    public static void showGroupChatMessageNotification(Context context, String callerUri, String callerDisplayName, String text, String groupId,
            String tag, boolean isNeedShowPopup) {

        // Mute is looked up by caller URI, while the block is matched against the group id.
        boolean isMuteBySettings = isMutedInNotificationScope(callerUri);
        // A blocked or muted group skips the notification and the popup, passing only caller and
        // group to the media manager's playNotification before returning.
        if (mBlockedNotificationNumber.equals(groupId) || isMuteBySettings) {
            ISipMediaManager mediaManager = VippieApplication.getSipManager().getMediaManager();
            if (mediaManager != null)
                mediaManager.playNotification(callerUri, groupId);
            return;
        }

        Log.d("NotificationHelper: showGroupMessageNotification");

        Intent intent = new Intent(context, MessagesFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Message type 2 is the same mode used below to read the attachment type of a group chat
        // push tag.
        BaseMessagesFragment.setMessageType(intent, 2);
        BaseMessagesFragment.setReceiverAddress(intent, groupId);
        BaseMessagesFragment.startedFromPush(intent, VippieApplication.getSipManager().isStartedFromPushNotification());
        BaseMessagesFragment.extraNavigateToMainActivity(intent, true);

        // The group chat request code with FLAG_UPDATE_CURRENT means group chat message
        // notifications share one PendingIntent, whose extras are replaced by the newest message.
        PendingIntent pintent = PendingIntent.getActivity(context, MESSAGE_GC_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Empty text means the content came from a push, so the attachment type is read from the
        // tag; otherwise it is parsed from the message text itself.
        int attType = StringUtils.isNullOrEmpty(text) ? getAttachmentTypeByKey(2, tag) : getAttachmentType(text);

        // groupId must be a decimal number string: Long.valueOf throws NumberFormatException
        // before anything is posted otherwise.
        String displayName = getGroupChatSubject(Long.valueOf(groupId), context);

        final String attachmentText = getAttachmentContent(context, attType, text);

        buildNotificationGroupChat(context, groupId, displayName, cutiIftOverThreshold(attachmentText), pintent, MESSAGE_GC_NOTIFICATION_ID);

        // The popup activity wins over the sound; the sound is played only when the popup is not
        // allowed, popups were requested and no call screen is running.
        if (isMessageNotificationDialogAllowed() && isNeedShowPopup) {
            Intent dialogIntent = new Intent(VippieApplication.getContext(), PushNotificationActivity.class);
            // The activity is started from the application context, which Android allows only with
            // FLAG_ACTIVITY_NEW_TASK.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            dialogIntent.putExtra("push_notification_type", 6);
            dialogIntent.putExtra("cl", callerUri);
            dialogIntent.putExtra("cdn", callerDisplayName);
            dialogIntent.putExtra("message", text);
            dialogIntent.putExtra("gid", groupId);
            dialogIntent.putExtra("extra_message_att_type", attType);
            VippieApplication.getContext().startActivity(dialogIntent);

        } else if (!CallActivity.isRunning() && isNeedShowPopup) {
            ISipMediaManager mediaManager = VippieApplication.getSipManager().getMediaManager();
            if (mediaManager != null)
                mediaManager.playNotification(callerUri, groupId);
        }
    }

    /**
     * Returns true only when the policy's mute is enabled and validates and it does not keep
     * notifications. For example, mute on with mute-but-notifications on gives false.
     */
    protected static boolean isMutedInNotificationScope(String callerUri) {
        PoliciesRepository repo = new PoliciesRepository();
        Policy pl = repo.fetch(callerUri, 0);
        boolean isMuteBySettings = pl.isMuteEnabledAndValidate();
        if (isMuteBySettings) {
            isMuteBySettings = !pl.getMuteButNotifications();
        }
        return isMuteBySettings;
    }

    public static void showMessageNotification(int msgMode, Context context, String callerUri, String callerDisplayName, String text) {
        showMessageNotification(msgMode, context, callerUri, callerDisplayName, text, null, true);
    }

    public static void showMessageNotification(int msgMode, Context context, String callerUri, String callerDisplayName, String text, String tag,
            boolean isNeedShowPopup) {

        // For one-to-one messages the mute policy is looked up with the caller display name as its
        // key.
        boolean isMuteBySettings = isMutedInNotificationScope(callerDisplayName);

        // Either the caller URI or the display name matching the blocked value is enough to
        // suppress the notification.
        if (mBlockedNotificationNumber.equals(callerUri) || mBlockedNotificationNumber.equals(callerDisplayName) || isMuteBySettings) {
            ISipMediaManager mediaManager = VippieApplication.getSipManager().getMediaManager();
            if (mediaManager != null)
                mediaManager.playNotification(callerDisplayName);
            return;
        }

        Log.d("NotificationHelper: showMessageNotification");

        Intent intent = new Intent(context, MessagesFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BaseMessagesFragment.setReceiverAddress(intent, callerUri);
        BaseMessagesFragment.setMessageType(intent, msgMode);
        BaseMessagesFragment.setLogin(intent, callerDisplayName);
        BaseMessagesFragment.startedFromPush(intent, VippieApplication.getSipManager().isStartedFromPushNotification());
        BaseMessagesFragment.extraNavigateToMainActivity(intent, true);

        // Request code 0 with FLAG_UPDATE_CURRENT: extras are not part of PendingIntent matching,
        // so successive one-to-one message notifications share one PendingIntent whose extras
        // point to the latest sender.
        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Contact contact = VippieApplication.getContactsRepository().fetch(callerUri, true);
        String displayName = VippieApplication.getDisplayName(contact, callerUri);

        // Mode 0 selects the one-to-one tag parser in getAttachmentTypeByKey.
        int attType = StringUtils.isNullOrEmpty(text) ? getAttachmentTypeByKey(0, tag) : getAttachmentType(text);

        String notificationTitle = context.getText(R.string.message_notification_title) + ": " + displayName;

        final String attachmentText = getAttachmentContent(context, attType, text);

        // The body becomes the attachment label or the text, cut to at most 32 characters.
        buildNotification(context, notificationTitle, cutiIftOverThreshold(attachmentText), pintent, MESSAGE_NOTIFICATION_ID);

        if (isMessageNotificationDialogAllowed() && isNeedShowPopup) {
            Intent dialogIntent = new Intent(VippieApplication.getContext(), PushNotificationActivity.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            dialogIntent.putExtra("push_notification_type", 1);
            // Here "cdn" carries the caller URI and "cl" the display name, the reverse of the
            // group chat popup above.
            dialogIntent.putExtra("cdn", callerUri);
            dialogIntent.putExtra("message", text);
            dialogIntent.putExtra("cl", callerDisplayName);
            dialogIntent.putExtra("extra_message_att_type", attType);

            VippieApplication.getContext().startActivity(dialogIntent);
        } else if (!CallActivity.isRunning() && isNeedShowPopup) {
            ISipMediaManager mediaManager = VippieApplication.getSipManager().getMediaManager();
            if (mediaManager != null)
                mediaManager.playNotification(callerDisplayName);
        }
    }

    /**
     * requestWakelock only controls setOngoing in getNotificationCompatBuilder: true yields a
     * normal notification, false an ongoing one.
     */
    private static void buildNotification(Context context, String header, String message, Bitmap largeIcon, PendingIntent intent, int mode, boolean requestWakelock) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.support.v4.app.NotificationCompat.Builder nb = getNotificationCompatBuilder(context, header, message, largeIcon, intent, mode, requestWakelock);
        // properties
        nb.setLights(0xff00ff00, 1, 1);

        // Any failure while building or posting is logged and dropped, so the caller never sees an
        // exception from notify.
        try {
            manager.notify(mode, nb.build());
        } catch (Throwable e) {
            Log.w(e);
        }

    }

    private static android.support.v4.app.NotificationCompat.Builder getNotificationCompatBuilder(Context context, String header, String message,
            Bitmap largeIcon, PendingIntent intent, int mode, boolean requestWakelock) {
        // Headers longer than five characters that look like numbers get a leading plus:
        // "int4812345" becomes "+4812345" and "123456" becomes "+123456"; "12345" is too short and
        // stays unchanged.
        if (header != null && header.length() > 5) {
            if (header.startsWith("int"))
                header = header.replaceFirst("int", "+");
            else if (header.matches("[0-9]+") && header.length() > 4)
                header = "+" + header;
        }

        // setWhen stamps the current time; requestWakelock false makes the notification ongoing,
        // which the user cannot swipe away.
        android.support.v4.app.NotificationCompat.Builder nb = new android.support.v4.app.NotificationCompat.Builder(context).setPriority(Notification.PRIORITY_DEFAULT).setContentIntent(intent)
                .setContentTitle(header).setContentText(message).setWhen(System.currentTimeMillis()).setOngoing(requestWakelock ? false : true);
        if (largeIcon != null)
            nb.setLargeIcon(largeIcon);
        // Applied last so the small icon and ticker come from the mode.
        setResourcesForNotification(context, nb, mode);
        return nb;
    }

    /**
     * Unlike buildNotification, the light comes from the group's own or the global policy instead
     * of the fixed pattern.
     */
    private static void buildNotificationGroupChat(Context context, String groupId, String header, String message, PendingIntent intent, int mode) {
        android.support.v4.app.NotificationCompat.Builder nb = getNotificationCompatBuilder(context, header, message, null, intent, mode, true);
        // properties

        customizationLight(nb, groupId, 1);

        // Failures while posting are only logged, as in buildNotification.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.notify(mode, nb.build());
        } catch (Throwable e) {
            Log.w(e);
        }
    }

    private static void buildNotification(Context context, String header, String message, PendingIntent intent, int mode) {
        buildNotification(context, header, message, null, intent, mode, true);
    }

    /**
     * Only the listed ids get a small icon and ticker; every builder path in this class passes one
     * of them, so a new kind must be added here too.
     */
    private static void setResourcesForNotification(Context context, android.support.v4.app.NotificationCompat.Builder nb, int mode) {
        switch (mode) {
        case CALL_NOTIFICATION_ID:
            nb.setSmallIcon(R.drawable.ic_call_in_progress).setTicker(context.getText(R.string.ongoing_call_ticked));
            break;
        case MESSAGE_NOTIFICATION_ID:
            nb.setSmallIcon(R.drawable.ic_stat_chat_new).setTicker(context.getText(R.string.message_notification_ticked));
            break;
        case INVITE_GC_NOTIFICATION_ID:
            nb.setSmallIcon(R.drawable.ic_stat_chat_new).setTicker(context.getText(R.string.message_notification_ticked));
            break;
        case MESSAGE_GC_NOTIFICATION_ID:
            nb.setSmallIcon(R.drawable.ic_stat_chat_new).setTicker(context.getText(R.string.message_notification_ticked));
            break;
        case MISSED_NOTIFICATION_ID:
            nb.setSmallIcon(R.drawable.ic_stat_call_missed).setTicker(context.getText(R.string.missedcall_notification_ticked));
            break;
        }
    }

    /**
     * Texts over 32 characters keep their first 29 and gain "...", giving exactly 32; a
     * 40-character text becomes 29 plus 3, while 32 characters or fewer and null pass through
     * unchanged.
     */
    private static String cutiIftOverThreshold(final String sourceText) {
        return (sourceText != null && sourceText.length() > NOTIFICATION_THUMBNAIL_LENGTH) ? sourceText.substring(0, NOTIFICATION_THUMBNAIL_LENGTH - 3) + "..." : sourceText;
    }

    /**
     * Types 0 to 3 replace the text with a localized label; -1 and any other value keep the text
     * unless case -1 finds a location tag.
     */
    private static String getAttachmentContent(Context context, int attType, String text) {
        switch (attType) {
        case -1:
            // plain text may still carry a location tag
            if (text.startsWith("~[LOC J:'"))
                text = context.getString(R.string.msg_threads_gps_thumbnail);
            break;
        case 0:
            text = context.getString(R.string.image_attachment);
            break;
        case 1:
            text = context.getString(R.string.video_attachment);
            break;
        case 2:
            text = context.getString(R.string.audio_attachment);
            break;
        case 3:
            text = context.getString(R.string.msg_threads_gps_thumbnail);
            break;
        default:
            break;
        }
        return text;
    }

    /**
     * Any mode other than 0 or 2 yields -1, which getAttachmentContent treats as plain text.
     */
    private static int getAttachmentTypeByKey(int msgMode, String tag) {
        int attType;
        switch (msgMode) {
        case 0:
            attType = unique.packagename.push.VippiePushNotification$MessagePushNotification.getMessageTypeFromTag(tag);
            break;
        case 2:
            attType = unique.packagename.push.VippiePushNotification$GroupChatMessageNotification.getMessageTypeFromTag(tag);
            break;
        default:
            attType = -1;
            break;
        }
        return attType;
    }

    /**
     * Policies fetched with type 1 here, whereas mute checks use type 0.
     */
    private static void customizationLight(NotificationCompat.Builder nb, String key, int policyType) {

        final PoliciesRepository repo = new PoliciesRepository();
        final Policy policy = repo.fetch(key, policyType);

        final Integer lightColor;
        // A key with custom notifications enabled uses its own light setting; otherwise the policy
        // stored under "settings_global" decides. If the chosen policy has the message light off,
        // no light is set.
        if (policy.enableCustomNotification()) {
            lightColor = policy.isEnableMessageLight() ? policy.getMessageLightColor() : null;
        } else {
            final Policy globalPolicy = repo.fetch("settings_global", policyType);
            lightColor = globalPolicy.isEnableMessageLight() ? globalPolicy.getMessageLightColor() : null;
        }

        if (lightColor != null) {
            // Flashes 100 ms on and 200 ms off in the policy colour.
            nb.setLights(lightColor, 100, 200);
        }
    }

    /**
     * Gets attachment type by message text
     */
    private static int getAttachmentType(String text) {
        // Only the first attachment found in the text decides the type.
        return AttachmentManager.getAttMessageType(AttachmentManager.AttachmentData.parseFirst(text));
    }

    /**
     * An unknown group or one with an empty subject falls back to the generic group chat title.
     */
    private static String getGroupChatSubject(long groupId, Context context) {
        GroupChat gc = GroupEntityImpl.getInstance().fetchGroup(groupId);
        return ((gc == null) || (StringUtils.isNullOrEmpty(gc.getSubject())))
                ? context.getResources().getString(R.string.message_gc_notification_title) : gc.getSubject();
    }

    /**
     * Synchronized on the class, so two invite notifications are never built at the same time.
     * Only the blocked group id is checked; no mute policy applies here.
     */
    public synchronized static void showInviteChatNotification(Context context, String callerUri, String groupId, String callerDisplayName, boolean isNeedShowPopup) {

        if (mBlockedNotificationNumber.equals(groupId)) {
            return;
        }

        Log.d("NotificationHelper: showInviteNotification");

        Intent intent = new Intent(context, MessagesFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BaseMessagesFragment.setMessageType(intent, 2);
        BaseMessagesFragment.setReceiverAddress(intent, String.valueOf(groupId));
        BaseMessagesFragment.startedFromPush(intent, VippieApplication.getSipManager().isStartedFromPushNotification());

        // Its own request code keeps the invite PendingIntent apart from the group chat message
        // one that uses the same activity.
        PendingIntent pintent = PendingIntent.getActivity(context, INVITE_GC_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Contact contact = VippieApplication.getContactsRepository().fetch(callerUri, true);
        String displayName = VippieApplication.getDisplayName(contact, callerUri);

        String notificationTitle = context.getText(R.string.message_notification_title) + ": " + displayName;
        buildNotification(context, notificationTitle, context.getText(R.string.msg_threads_invitation).toString(), pintent, INVITE_GC_NOTIFICATION_ID);

        // Unlike the message paths, the sound branch below does not depend on isNeedShowPopup; it
        // plays whenever the popup is not shown and no call is running.
        if (isMessageNotificationDialogAllowed() && isNeedShowPopup) {
            Intent dialogIntent = new Intent(VippieApplication.getContext(), PushNotificationActivity.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            dialogIntent.putExtra("push_notification_type", 6);
            dialogIntent.putExtra("m", SipGChatMessageDTO.Type.NOTIFICATION_NEW_GROUP.getText());
            dialogIntent.putExtra("cdn", callerUri);
            dialogIntent.putExtra("cl", callerDisplayName);
            dialogIntent.putExtra("gid", groupId);
            VippieApplication.getContext().startActivity(dialogIntent);
        } else if (!CallActivity.isRunning()) {
            ISipMediaManager mediaManager = VippieApplication.getSipManager().getMediaManager();
            if (mediaManager != null)
                mediaManager.playNotification(callerDisplayName);
        }
    }

    /**
     * The popup is allowed only when enabled in settings and none of the listed messaging, call,
     * recording, image or map screens is running.
     */
    private static boolean isMessageNotificationDialogAllowed() {
        return VippieApplication.getSettings().isPopUpNotificationEnabled() && !BaseMessagesFragment.isRunning() && !MsgThreadsFragment.isRunning()
                && !CallActivity.isRunning() && !AudioRecordActivity.isRunning() && !ImageViewer.isRunning() && !MapActivity.isRunning();
    }

    public static void showMissedCallNotification(Context context, String callerUri) {
        Log.d("NotificationHelper: showMissedCallNotification");

        Intent intent = new Intent(context, TabsFragmentActivity.class);
        // Opens the calls log tab with calls log extra 3.
        intent = TabsFragmentActivity.addStartTabExtra(TabsFragmentActivity.Tabs.TAB_CALLSLOG, intent);
        intent = TabsFragmentActivity.addCallsLogExtra(3, intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Contact contact = VippieApplication.getContactsRepository().fetch(callerUri, true);

        String displayName = VippieApplication.getDisplayName(contact, callerUri);

        // The title is the missed call ticker string and the body is the message title followed by
        // the caller's display name.
        buildNotification(context, context.getString(R.string.missedcall_notification_ticked), context.getText(R.string.message_notification_title) + ": "
                + displayName, pintent, MISSED_NOTIFICATION_ID);
    }

    /**
     * Built directly instead of through getNotificationCompatBuilder, so it gets no light, no
     * timestamp and no ongoing setting.
     */
    public static void showMwiNotification(Context context, int unreadCount) {
        Log.d("NotificationHelper: showMwiNotification");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, TabsFragmentActivity.class);
        intent = TabsFragmentActivity.addStartTabExtra(TabsFragmentActivity.Tabs.TAB_CALLSLOG, intent);
        intent = TabsFragmentActivity.addCallsLogExtra(4, intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String notificationTitle = context.getString(R.string.voicemail_notification_title);
        // The unread count is formatted into the localized text, which is then cut to 32
        // characters like message bodies.
        String notificationText = String.format(context.getString(R.string.voicemail_notification_text), unreadCount);
        notificationText = cutiIftOverThreshold(notificationText);

        Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_chat).setContentTitle(notificationTitle)
                .setTicker(context.getText(R.string.voicemail_notification_ticked)).setContentText(notificationText).setContentIntent(pintent).build();

        try {
            manager.notify(VOICEMAIL_NOTIFICATION_ID, notification);
        } catch (Throwable e) {
            Log.w(e);
        }
    }

    /**
     * Each clear method cancels exactly one id and only logs a failure.
     */
    public static void clearMessageNotification(Context context) {
        Log.d("MessagesActivity: clearMessageNotification");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(MESSAGE_NOTIFICATION_ID);
        } catch (Throwable e) {
            Log.w(e);
        }
    }

    public static void clearGroupChatNotification(Context context) {
        Log.d("MessagesActivity: clearMessageNotification");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(MESSAGE_GC_NOTIFICATION_ID);
        } catch (Throwable e) {
            Log.w(e);
        }
    }

    public static void clearVoicemailNotification(Context context) {
        Log.d("MessagesActivity: clearMessageNotification");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(VOICEMAIL_NOTIFICATION_ID);
        } catch (Throwable e) {
            Log.w(e);
        }
    }

    public static void clearMissedCallNotification(Context context) {
        Log.d("MessagesActivity: clearMissedCallNotification");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(MISSED_NOTIFICATION_ID);
        } catch (Throwable e) {
            Log.w(e);
        }
    }

    public static void clearGroupChatInviteNotification(Context context) {
        Log.d("MessagesActivity: clearMessageNotification");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(INVITE_GC_NOTIFICATION_ID);
        } catch (Throwable e) {
            Log.w(e);
        }
    }

    @Deprecated
    private static void showStatusNotification(Context context, Class<?> activity, int icon, String ticker, String shortText, String longText) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(CALLED_FROM_NOTIFICATION_BAR_STATE);

        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context).setSmallIcon(icon).setContentTitle(shortText).setTicker(ticker).setContentText(longText)
                .setContentIntent(pintent).setWhen(0).build();
        // Mark the notification as an ongoing event
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        try {
            notificationManager.notify(STATUS_NOTIFICATION_ID, notification);
        } catch (Throwable e) {
            Log.w(e);
        }
    }

    private static void showStatusNotificationThroughForegroundService(Context context, Class<?> activity, int icon, String ticker, String shortText,
            String longText) {
        Bundle bundle = new Bundle();
        // The activity is passed by class name with CLEAR_TOP and an empty bundle; posting is left
        // to SipService.
        SipService.showStatusNotification(context, icon, shortText, longText, ticker, activity.getName(), Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
    }

    /**
     * Shared by all hide methods; cancelling an id that is not showing has no effect.
     */
    private static void hideNotification(Context context, int id) {
        Log.d("NotificationHelper: hideNotification");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(id);
        } catch (Throwable e) {
            Log.w(e);
        }
    }

    public static void showCallNotification(Context context, ISipCall call) {
        Log.d("NotificationHelper: showCallNotification");

        String displayName = call.getUri().getDisplayName();

        // A null display name from the call URI is kept as null and becomes the notification
        // title.
        if (displayName != null)
            displayName = VippieApplication.getDisplayName(displayName);

        Bitmap largeIcon = null;
        // Avatar loading failures are caught and logged so the call notification is still posted.
        try {
            ContactsRepositoryImpl contactsRepository = NewContactsRepository.getInstance();
            Contact contact = contactsRepository.fetch(call.getUri().getDisplayName(), true);
            if (contact != null)
                largeIcon = contactsRepository.getContactPhoto(contact, null);
        } catch (Exception e) {
            Log.w("ContentViewActiveCall error loading avatar: " + e);
        }
        // Without a contact photo the generic unknown-caller image is used, so the large icon is
        // always set.
        if (largeIcon == null)
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.calling_unknown_image);

        Intent intent = new Intent(context, CallActivity.getClassInstance());
        intent.putExtra("calling.launch.from.notification", true);
        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // CALL_NOTIFICATION_ID selects the in-progress icon and ticker, and false makes the
        // notification ongoing.
        buildNotification(context, displayName, context.getString(R.string.call_in_progress_notification, context.getString(R.string.app_name)), largeIcon, pintent,
                CALL_NOTIFICATION_ID, false);
    }

    /**
     * The call notification must be hidden explicitly, because hideAllNotifications leaves it in
     * place.
     */
    public static void hideCallNotification(Context context) {
        hideNotification(context, CALL_NOTIFICATION_ID);
    }
}

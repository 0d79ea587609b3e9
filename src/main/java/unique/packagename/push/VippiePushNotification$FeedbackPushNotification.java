/*
 * Carries only the routing ID 5 for feedback push notifications.
 */
package unique.packagename.push;

public class VippiePushNotification$FeedbackPushNotification extends VippiePushNotification {
    public static final int ID = 5;
}

/*
 * Carries only the routing ID 4 for payment push notifications.
 */
package unique.packagename.push;

public class VippiePushNotification$PaymentPushNotification extends VippiePushNotification {
    public static final int ID = 4;
}

package unique.packagename.service.cloud;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unique.packagename.VippieApplication;

/**
 * Receives Firebase data messages and turns them into a pending activity intent.
 */
public class CloudMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Handle the message payload
        handlePushMessage(remoteMessage.getData());
    }

    /**
     * Handling pushes
     */
    private void handlePushMessage(Map<String, String> data) {
        // This builds a string but never sends it to the log, so it has no visible effect.
        printMapToLogs(data);

        // The intent is built before the settings check, even when push turns out to be disabled.
        Intent intent = CloudMessagingUtil.preparePushIntent(data);

        // check if push is enabled
        if (VippieApplication.getSettings().isPushNotificationEnabled()) {

            // Registration is started before the intent is stored, so the stored intent is handled
            // once registration from push completes.
            VippieApplication.registerFromPushNotification();

            VippieApplication.setPendingPushIntent(intent); // Store intent for later use, after the registration from push
            VippieApplication.checkForPendingPushMessages(); // Check if should notify user now
        } else {
            // A push that arrives while push is disabled is dropped and the server token is
            // cleared.
            VippieApplication.unregisterPushNotificationService(); // unregister, Push is disabled
        }
    }


    private void printMapToLogs(Map<String, String> data) {
        StringBuilder printData = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            printData.append(entry.getKey() + ":" + entry.getValue() + "|");
        }
        new StringBuilder("print incoming push |").append(printData.toString());
    }
}

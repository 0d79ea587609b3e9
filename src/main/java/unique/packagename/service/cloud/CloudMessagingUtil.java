/*
 * Posts the device's Firebase push token, or a disable marker, to the application's web server and
 * records what was sent. sendCloudTokenToAPIServer picks the token, then runs
 * sendRegistrationToServer on a new thread and passes its result to notifyRegistrationListener. On
 * a "200" reply the sent value is saved in the shared settings. Separately, preparePushIntent
 * turns an incoming push data map into an Intent for PushNotificationActivity.
 */
package unique.packagename.service.cloud;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.push.PushNotificationActivity;
import unique.packagename.push.VippiePushNotification;
import unique.packagename.settings.SettingsEditor;

public class CloudMessagingUtil {

    /**
     * This literal string "NULL" is sent in place of a token when doRegister is false. On success
     * it is also what gets saved as the stored token.
     */
    public static String VIPPIE_PUSH_DISABLE_MSG = "NULL";

    /**
     * Send the push token to the API server
     *
     * @param doRegister if true, the push token is sent, otherwise a NULL token is sent
     * @param listener   callback listener
     */
    public static void sendCloudTokenToAPIServer(final boolean doRegister, final CloudMessagingRegistrationListener listener) {
        Log.d("CloudMessagingUtil: sendCloudTokenToAPIServer() doRegister: " + doRegister);

        // The token is read on the calling thread before the worker starts, so the thread only
        // sees this captured value.
        final String token = doRegister ? FirebaseInstanceId.getInstance().getToken() : VIPPIE_PUSH_DISABLE_MSG;

        // The HTTP call runs off the caller's thread. The listener is then invoked on this worker
        // thread, so UI work in its callbacks must be posted back to the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isSuccessful = sendRegistrationToServer(token);

                // notify callback
                notifyRegistrationListener(isSuccessful, listener, doRegister);
            }
        }).start();
    }

    public static void sendCloudTokenToAPIServer(boolean doRegister) {
        sendCloudTokenToAPIServer(doRegister, null);
    }

    /**
     * Success with doRegister calls onRegistered, and success without it calls onUnRegistered. Any
     * failure calls onFailed, and a null listener is skipped entirely.
     */
    static void notifyRegistrationListener(boolean success, CloudMessagingRegistrationListener listener, boolean doRegister) {
        if (listener != null) {
            if (success) {
                if (doRegister) {
                    listener.onRegistered();
                } else {
                    listener.onUnRegistered();
                }
            } else {
                listener.onFailed();
            }
        }
    }

    /**
     * Persist the push token on application server
     */
    static boolean sendRegistrationToServer(String token) {
        Log.d("CloudMessagingUtil: sendRegistrationToServer() token: " + token);
        boolean isSuccesString = false;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        Settings settings = VippieApplication.getSettings();

        // The stored user name and password are sent together with the token and two fixed values.
        nameValuePairs.add(new BasicNameValuePair("l", settings.getUserName()));
        nameValuePairs.add(new BasicNameValuePair("p", settings.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("dt", token));
        nameValuePairs.add(new BasicNameValuePair("t", "p"));
        nameValuePairs.add(new BasicNameValuePair("pp", "fcm"));  // push provider: Firebase, FCM

        FastPostHttp http = new FastPostHttp();
        String response = "";

        try {
            // Any exception from building the URI or from the request lands in the catch below,
            // leaving the result false.
            response = http.request(nameValuePairs, VippieApplication.getWAServersProvider().createUri("/pn.ashx"));

            // Only a reply exactly equal to "200" counts as success. Any other body leaves the
            // saved token unchanged and returns false.
            if (response.equals("200")) {
                // save to preferences
                SettingsEditor settingsEditor = VippieApplication.getSettings().getEditor();
                // After an unregister call succeeds, the saved value becomes "NULL".
                settingsEditor.get("settings_key_push_reg_id").setValue(token); // Save the sent token
                settingsEditor.commit();
                isSuccesString = true;
            } else { // registration error
                isSuccesString = false;
            }
            Log.i("CloudMessagingUtil: Response: " + response);
        } catch (Exception e) {
            // The failure is only logged and false is returned; nothing retries.
            Log.e("CloudMessagingUtil: Error registering for push ", e);
        }
        return isSuccesString;
    }

    /**
     * Prepares the intent that will start the PushNotificationActivity
     */
    public static Intent preparePushIntent(Map<String, String> data) {
        Intent intent = new Intent(VippieApplication.getContext(), PushNotificationActivity.class);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("ACTION_PUSH_NOTIFICATION_INTENT");

        // The notification type is derived from the "key" entry, and the raw key is copied as
        // well.
        intent.putExtra("push_notification_type", VippiePushNotification.getPushNotificationIDFromLocKey(data.get("key")));

        // Each listed entry is copied as is. A key missing from the map yields a null extra, and
        // keys not listed here are dropped.
        intent.putExtra("key", data.get("key"));
        intent.putExtra("caller", data.get("caller"));
        intent.putExtra("cl", data.get("cl"));
        intent.putExtra("cdn", data.get("cdn"));
        intent.putExtra("ci", data.get("ci"));
        intent.putExtra("ct", data.get("ct"));
        intent.putExtra("message", data.get("message"));
        intent.putExtra("id", data.get("id"));
        intent.putExtra("type", data.get("type"));
        intent.putExtra("os", data.get("os"));
        intent.putExtra("gid", data.get("gid"));
        intent.putExtra("m", data.get("m"));

        return intent;
    }
}

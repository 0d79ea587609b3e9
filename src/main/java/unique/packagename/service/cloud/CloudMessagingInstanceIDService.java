package unique.packagename.service.cloud;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jalvatra.util.Log;

/**
 * Firebase calls this service when the instance token changes, so the server copy must be
 * refreshed each time.
 */
public class CloudMessagingInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called when the cloud push token is refreshed; the new token is sent to the API server
     */
    @Override
    public void onTokenRefresh() {
        // The token is fetched again here only for logging; the upload fetches it itself.
        Log.d("CloudMessagingInstanceIDService Refreshed token: " + FirebaseInstanceId.getInstance().getToken());

        // Send the refreshed token to the API server
        CloudMessagingUtil.sendCloudTokenToAPIServer(true);
    }

}

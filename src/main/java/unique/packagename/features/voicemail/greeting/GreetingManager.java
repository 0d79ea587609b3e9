/*
 * Uploads, deletes and points to streaming of a voicemail greeting, all at the one
 * "/voicemail/greeting" address resolved by the application's server provider. Upload and delete
 * each run on a new background thread. Each reports one Status to the registered listener, if
 * there is one, and does so on that background thread rather than the caller's thread.
 */
package unique.packagename.features.voicemail.greeting;

import android.net.Uri;

import com.jalvatra.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.FastPostHttpUserAuthDelete;

public class GreetingManager {

    public static final String Link = "/voicemail/greeting";
    public static final String CONTENT_TYPE = "audio/mpeg";
    private GreetingManagerListener greetingManagerListener;


    public void setGreetingManagerListener(GreetingManagerListener greetingManagerListener) {
        this.greetingManagerListener = greetingManagerListener;
    }

    public void removeGreetingManagerListener() {
        this.greetingManagerListener = null;
    }


    /**
     * Each call starts its own thread, so two quick calls can run at once and finish in either
     * order.
     */
    public void sendFile(final File file) {
        new Thread() {

            @Override
            public void run() {
                sendFileThread(file);
            }
        }.start();
    }

    void sendFileThread(File file) {
        List<AvatarManager.MultiPartFile> files = new ArrayList<AvatarManager.MultiPartFile>(1);
        // The file is sent as a single multipart part named "datafile".
        files.add(new AvatarManager.MultiPartFile(file.getAbsolutePath(), "audio/wav", "datafile"));

        final String url = VippieApplication.getWAServersProvider().createUri(Link);

        final String result = AvatarManager.sendMultiPartRequest(files,
                url, new ArrayList(),  true, false);
        // Upload counts as successful only when the returned string is exactly "200"; any other
        // text reports UPLOAD_ERROR.
        if (result.equals("200")) {
            onResponseStatus(Status.UPLOAD_OK);
        } else {
            onResponseStatus(Status.UPLOAD_ERROR);
        }
    }

    public void sendDeleteFile() {
        new Thread() {

            @Override
            public void run() {
                sendDeleteFileThread();
            }
        }.start();
    }

    void sendDeleteFileThread() {
        // Starts from an empty response, so when the request throws, the status is decided from
        // that empty response instead.
        FastPostHttp.FullResponse response = FastPostHttp.FullResponse.getEmptyResponse();
        try {
            final String url = VippieApplication.getWAServersProvider().createUri(Link);
            FastPostHttpUserAuthDelete delete = new FastPostHttpUserAuthDelete();
            response = delete.requestFullResponse(null, url, null, null);
        } catch (Exception e) {
            Log.e("GreetingManager error delete  ", e);
        }
        // Only HTTP 200 counts as a successful delete; every other code reports DELETE_ERROR.
        if (response.httpResponse == 200) {
            onResponseStatus(Status.DELETE_OK);
        } else {
            onResponseStatus(Status.DELETE_ERROR);
        }
    }

    /**
     * Streaming uses the same address that upload and delete target.
     */
    public Uri getUriToStreaming() {
        return Uri.parse(VippieApplication.getWAServersProvider().createUri(Link));
    }

    /**
     * Results that arrive after removeGreetingManagerListener() are dropped without notice.
     */
    private void onResponseStatus(Status status) {
        if (greetingManagerListener != null) {
            greetingManagerListener.onResponseStatus(status);
        }
    }


    public interface GreetingManagerListener {
        void onResponseStatus(Status status);
    }

    public enum Status {
        UPLOAD_OK, UPLOAD_ERROR, DELETE_OK, DELETE_ERROR;
    }
}

/*
 * Base class for background requests to the group chat endpoint. doInBackground posts the
 * subclass's parameters to this path on the URI built by the WA servers provider. onPostExecute
 * then passes a non-empty response to handleResponse and anything else to handleError.
 */
package unique.packagename.messages.groupchat;

import android.os.AsyncTask;

import com.jalvatra.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttpUserAuth;
import unique.packagename.util.StringUtils;

public abstract class GroupChatAsyncTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
        FastPostHttpUserAuth fastPost = new FastPostHttpUserAuth();
        String response = "";
        try {
            // Any exception is logged and leaves the response as "", which sends the result to
            // handleError.
            response = fastPost.request(providedParams(), VippieApplication.getWAServersProvider().createUri(GROUP_CHAT_WA_LINK));
        } catch (Exception e) {
            Log.e("GroupChatAsyncTask request error", e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if (!StringUtils.isNullOrEmpty(response)) {
            handleResponse(response);
        }
        else {
            // Receives only a null or empty response.
            handleError(response);
        }
    }

    abstract List<NameValuePair> providedParams();

    abstract void handleError(String response);

    abstract void handleResponse(String response);

    private static final String GROUP_CHAT_WA_LINK = "/gch.ashx";
}

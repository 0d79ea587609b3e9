/*
 * Runs one or more IHttpAction requests on a background thread with a single Apache HTTP client,
 * then passes the combined result to onResponseResult on the UI thread. buildHttpRequest turns
 * each action into a GET or POST. The request then gets extra device and user-agent headers, plus
 * the stored username and password as credentials scoped to its host and port. After it executes,
 * parseResponse converts it into an HttpActionResponse; subclasses may override parseResponse. A
 * failure inside one action becomes a FAIL entry in the combined response, while any other
 * exception replaces the whole result with a single FAIL. runInSyncMode drives the same steps on
 * the calling thread, and the optional progress dialog is created before the work and dismissed
 * after it.
 */
package unique.packagename.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.beeptool.beeptool.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import unique.packagename.VippieApplication;
import unique.packagename.registration.DeviceId;
import unique.packagename.util.GlobalDialog;
import unique.packagename.util.GlobalDialog.ProgressDialogCreator;
import unique.packagename.util.StringUtils;

/**
 * This call operates on asynch. task, and does the request in background mode. see {@link HttpActionResponse}
 */
public class HttpRequestAsyncTask extends AsyncTask<IHttpAction, Void, HttpActionResponse> {

    private final static String TAG = "HttpRequestAsyncTask";

    /**
     * Only when true does onPreExecute create a dialog; the one-argument constructor leaves it
     * false, so tasks built that way never show one.
     */
    private boolean mShowProgressDialog = false;
    /**
     * Created once in onPreExecute; the null check there means a repeated call on the same
     * instance reuses this dialog instead of showing another.
     */
    private ProgressDialogCreator mProgressDialog = null;

    /**
     * Passed to each action's getHeaders so the action can build its headers from it.
     */
    private final Context mContext;

    public HttpRequestAsyncTask(boolean showProgressDialog, Context context) {
        this.mShowProgressDialog = showProgressDialog;
        this.mContext = context;
    }

    public HttpRequestAsyncTask(Context context) {
        this.mContext = context;
    }

    /**
     * Override this method to catch result of this task
     */
    public void onResponseResult(HttpActionResponse response) {

    }

    /**
     * Called by AsyncTask on the UI thread before doInBackground, but runInSyncMode calls it
     * directly, so there it runs on the caller's thread.
     */
    @Override
    public void onPreExecute() {
        // show progress dialog
        if (mShowProgressDialog && mProgressDialog == null) {
            mProgressDialog = new ProgressDialogCreator(R.string.http_connecting);
            GlobalDialog.show(mProgressDialog);
        }
    }

    /**
     * Get user credential - in case of authentication
     */
    protected UsernamePasswordCredentials getCredential() {
        // Read from the application settings on every call, so a change to the stored account
        // applies to the next request; subclasses may override this to supply other credentials.
        String userName = VippieApplication.getSettings().getUserName();
        String password = VippieApplication.getSettings().getPassword();
        return new UsernamePasswordCredentials(userName, password);
    }

    @Override
    public HttpActionResponse doInBackground(IHttpAction... actions) {
        HttpActionResponse response;

        // With no actions nothing is sent, and the result is a FAIL carrying an
        // IllegalArgumentException rather than an empty aggregate.
        if (actions.length == 0) {
            response = new HttpActionResponse(HttpActionResponse.Status.FAIL, "Missing actions to do",
                    new IllegalArgumentException("Missing actions to do"));
        } else {
            try {
                // One client serves every action, so the credentials set for each host in the loop
                // accumulate in its provider.
                DefaultHttpClient httpClient = FastPostHttp.getNewHttpClient();
                // Empty aggregate; each action's own response is appended in turn, so results keep
                // the order in which the actions were passed.
                response = new HttpActionResponse();

                for (IHttpAction action : actions) {
                    // Built outside the inner try, so a URL failure (IllegalStateException from
                    // buildHttpRequest) reaches the outer catch and replaces the results of
                    // earlier actions with one "Unknown error" FAIL.
                    HttpRequestBase httpRequest = buildHttpRequest(action);
                    HttpActionResponse actionResponse;

                    try {
                        Map<String, String> headers = action.getHeaders(mContext);
                        // A null map from the action is treated as no extra headers.
                        if (headers == null) {
                            headers = new HashMap<String, String>();
                        }

                        // Put after the action's own headers, so these three replace any action
                        // header with the same key.
                        headers.put("X-VIPPIE-DEVICE-NAME", Build.MODEL);
                        headers.put("X-VIPPIE-DEVICE-ID", DeviceId.getDeviceIdSipInstanceLikeFormat());
                        headers.put("User-Agent", ResellerHttpAuthorizationHelper.getDialerUserAgent());
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            httpRequest.addHeader(entry.getKey(), entry.getValue());
                        }

                        // Credentials are scoped to the request's host and port; for a URL without
                        // an explicit port getPort() returns -1, which AuthScope treats as any
                        // port.
                        httpClient.getCredentialsProvider().setCredentials(
                                new AuthScope(httpRequest.getURI().getHost(), httpRequest.getURI().getPort()), getCredential());

                        // Any status code returns normally here; only transport problems throw,
                        // and they are handled below.
                        HttpResponse httpResponse = httpClient.execute(httpRequest);

                        // Reading the body can throw IOException, which lands in the IOException
                        // handler below like a connection failure.
                        actionResponse = parseResponse(httpRequest.getURI().toString(), action, httpResponse);
                    } catch (IllegalStateException e) {
                        // Each handler turns the failure into a FAIL entry for this action only,
                        // so the loop goes on with the next action.
                        Log.w(TAG, "Http: Problem with Http connection:" + httpRequest.getURI(), e);
                        actionResponse = new HttpActionResponse(HttpActionResponse.Status.FAIL, "Problems with connection to server:"
                                + httpRequest.getURI(), e);
                    } catch (ClientProtocolException e) {
                        Log.w(TAG, "Http: Problem with Http connection:" + httpRequest.getURI(), e);
                        actionResponse = new HttpActionResponse(HttpActionResponse.Status.FAIL, "Problems with connection to server:"
                                + httpRequest.getURI(), e);
                    } catch (IOException e) {
                        Log.w(TAG, "Http: Problem with parsing IOStreams:" + httpRequest.getURI(), e);
                        actionResponse = new HttpActionResponse(HttpActionResponse.Status.FAIL, "Problems with connection to server:"
                                + httpRequest.getURI(), e);
                    }
                    // Added whether the action succeeded or failed.
                    response.add(actionResponse);
                }
            } catch (Exception e) {
                // Reached for anything not handled per action, including request-building failures
                // and runtime exceptions; the partly filled aggregate is dropped.
                Log.e(TAG, "Http: Unknow error", e);
                response = new HttpActionResponse(HttpActionResponse.Status.FAIL, "Unknown error", e);
            }
        }

        return response;
    }

    /**
     * Only status 200 hands the body to the action's own getActionResponse; any other code, e.g.
     * 404 or 500, becomes FAIL with the connection-failed string and that status. The body is read
     * before the switch, so it is consumed for every status.
     */
    protected HttpActionResponse parseResponse(String url, IHttpAction action, HttpResponse actionResponse) throws IOException {
        int status = actionResponse.getStatusLine().getStatusCode();
        String bodyResponse = getBodyResponse(actionResponse);
        HttpActionResponse response = null;

        String.format("Action Url:%s|Status:%s|Response:%s", url, status, bodyResponse);

        switch (status) {
            case 200:
                response = action.getActionResponse(bodyResponse);
                break;

            default:
                response = new HttpActionResponse(HttpActionResponse.Status.FAIL, R.string.http_connection_failed, status);
                break;
        }
        return response;
    }

    /**
     * Execute action in sync mode
     */
    public HttpActionResponse runInSyncMode(IHttpAction... actions) {
        // Calls the lifecycle methods directly, so the request blocks the calling thread;
        // onPostExecute and onResponseResult are not invoked, and the caller gets the result as
        // the return value.
        onPreExecute();
        HttpActionResponse response = doInBackground(actions);
        // Mirrors the dismissal in onPostExecute, since that method is skipped in this mode.
        if (mShowProgressDialog && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        return response;
    }

    /**
     * Build Http Request based on action type
     */
    public HttpRequestBase buildHttpRequest(IHttpAction action) {
        // Stays null if the method matches neither case.
        HttpRequestBase httpRequest = null;

        try {
            // Both branches escape the URL with StringUtils.urlEscapingIllegalCharacters; only
            // POST attaches a body, and only when the action supplies one.
            switch (action.getHttpMethod()) {
                case GET:
                    // escaping some friendlies characters like space, comma etc.
                    httpRequest = new HttpGet(StringUtils.urlEscapingIllegalCharacters(action.getUrl()));
                    break;
                case POST:
                    HttpPost post = new HttpPost(StringUtils.urlEscapingIllegalCharacters(action.getUrl()));
                    if (action.getRequestBody() != null) {
                        post.setEntity(action.getRequestBody());
                    }
                    httpRequest = post;
                    break;
            }
        } catch (Exception e) {
            // Any failure while building, such as a malformed URL, is rethrown as
            // IllegalStateException wrapping the cause.
            com.jalvatra.util.Log.w("HttpRequestAsyncTask Cannot parse url", e);
            throw new IllegalStateException(e);
        }

        return httpRequest;
    }

    /**
     * Runs on the UI thread after doInBackground; the dialog is dismissed before the hook runs.
     */
    @Override
    public void onPostExecute(HttpActionResponse result) {
        if (mShowProgressDialog && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        onResponseResult(result);
    }

    /**
     * Get response body
     */
    private String getBodyResponse(HttpResponse actionResponse) throws IOException {
        // Reads line by line and appends without separators, so line breaks are dropped: "a\nb"
        // becomes "ab". Bytes are decoded with the platform default charset.
        InputStream inputStream = actionResponse.getEntity().getContent();
        StringBuffer bos = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = br.readLine()) != null) {
            bos.append(line);
        }
        return bos.toString();
    }

    /**
     * Before a request is sent, installs Basic authentication preemptively when the context has no
     * auth scheme yet and the credentials provider holds credentials for the target host and port.
     * Credentials are then sent on the first request rather than after a challenge.
     */
    class BasicHttpRequestInterceptor implements HttpRequestInterceptor {

        @Override
        public void process(HttpRequest request, HttpContext context) {
            // All three objects come from the execution context the client fills for each request.
            AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
            CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
            HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

            // If not auth scheme has been initialized yet
            if (authState.getAuthScheme() == null) {
                AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
                // Obtain credentials matching the target host
                Credentials creds = credsProvider.getCredentials(authScope);
                // If found, generate BasicScheme preemptively
                if (creds != null) {
                    authState.setAuthScheme(new BasicScheme());
                    authState.setCredentials(creds);
                }
            }
        }
    }

}

/*
 * Sends one HTTP request, a POST unless a subclass overrides getHttpMethod, and collects the
 * result. requestFullResponse builds the request in mPost, and the protected helpers then add
 * headers and a body to it, so they depend on mPost being assigned first. It runs the request on a
 * freshly built client and reads the Date, Expires and Last-modified headers and the body text
 * into an immutable FullResponse. The last executed response is kept in mHttpResponse for the two
 * status and header getters.
 */
package unique.packagename.http;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.jalvatra.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import unique.packagename.VippieApplication;
import unique.packagename.registration.DeviceId;

public class FastPostHttp {
    public static final String DEVICE_NAME_HEADER = "X-VIPPIE-DEVICE-NAME";
    public static final String DEVICE_ID_HEADER = "X-VIPPIE-DEVICE-ID";
    public static final String DEVICE_USER_AGENT = "User-Agent";

    /**
     * Assigned only once client.execute has returned, so it is null until a request has been sent;
     * it keeps the response even when the status is not 200.
     */
    private HttpResponse mHttpResponse;
    /**
     * Shared by the header and body helpers, which all write into this request object.
     */
    protected HttpRequestBase mPost = null;

    @SuppressWarnings("unused")
    public String request(List<NameValuePair> pairs, String url) {
        return request(pairs, url, null);
    }

    @SuppressWarnings("WeakerAccess")
    public String request(List<NameValuePair> pairs, String url, ArrayList<FastPostHttpHeader> headers) {
        // Returns only the body text, which is "" when the request could not be sent or an I/O
        // error was logged.
        return requestFullResponse(pairs, url, headers, null).response;
    }

    public String requestWithEntity(StringEntity pairs, String url) {
        // Sends a prebuilt string body, with no form pairs and no extra headers.
        return requestFullResponse(null, url, null, pairs).response;
    }

    /**
     * Lets the checked Exception for a non-200 status escape to the caller unchecked, while
     * transport errors are logged and the defaults are returned. For example, a 404 throws "WA
     * Http error404", and a refused connection returns FullResponse("", "", "", "", 0).
     */
    @SneakyThrows
    public FullResponse requestFullResponse(List<NameValuePair> pairs, String url, List<FastPostHttpHeader> headers, StringEntity entity) {
        HttpResponse httpResponse;
        HttpEntity entity1;
        String response = "";
        String date = "";
        String expires = "";
        String lastModified = "";
        int responseCode = 0;
        try {
            mPost = getHttpMethod(url);
        } catch (Exception ex) {
            Log.e(ex);
        }
        final DefaultHttpClient client = getNewHttpClient();

        // If the request object is null, nothing is sent and all the default values are returned.
        if (mPost != null) {

            String dualuseragent = ResellerHttpAuthorizationHelper.getDialerUserAgent();
            mPost.setHeader(DEVICE_USER_AGENT, dualuseragent);
            // User-Agent and Authorization use setHeader, which replaces earlier values, but the
            // device and custom headers use addHeader. A custom header with the same name as one
            // of these therefore appears twice on the request.
            addVippieHeaders();
            setPostAuthorizationHeader();
            setCustomHeaders(headers);
            if (entity != null) {
                ((HttpEntityEnclosingRequestBase) mPost).setEntity(entity);
            }
            // Runs after the string entity is set, so when both are given the form pairs replace
            // it.
            if (pairs != null)
                setNameValuePairs(pairs);
            try {
                httpResponse = client.execute(mPost);
                mHttpResponse = httpResponse;
                StringBuilder allHeadersSB = new StringBuilder();
                // Each header that is found is also appended to the log buffer; a missing header
                // yields "".
                date = extractHeader("Date", allHeadersSB, httpResponse);
                expires = extractHeader("Expires", allHeadersSB, httpResponse);
                lastModified = extractHeader("Last-modified", allHeadersSB, httpResponse);
                Log.d("FastPostHttp response headers " + allHeadersSB.toString());
                responseCode = httpResponse.getStatusLine().getStatusCode();
                // The headers are read before the status is checked, so they are logged even for
                // error responses.
                if (responseCode != HttpStatus.SC_OK)
                    throw new Exception("WA Http error" + responseCode);
                entity1 = httpResponse.getEntity();
                if (entity1 != null) {
                    // The charset comes from a response header literally named "charset", not from
                    // Content-Type, and defaults to UTF-8.
                    Header charsetH = httpResponse.getFirstHeader("charset");
                    String charset = "UTF-8";
                    if (charsetH != null)
                        charset = charsetH.getValue();

                    response = EntityUtils.toString(entity1, charset);
                }
            } catch (HttpResponseException e) {
                Log.e("FastPostHttp HttpResponseException ", e);
            } catch (ClientProtocolException e) {
                Log.e("FastPostHttp ClientProtocolException ", e);
            } catch (IOException e) {
                Log.e("FastPostHttp IOException ", e);
            }
        }
        FullResponse fastPostHttpFullResponse = new FullResponse(response, date, expires, lastModified, responseCode);
        return fastPostHttpFullResponse;
    }

    @NonNull
    protected HttpRequestBase getHttpMethod(String url) {
        return new HttpPost(url);
    }

    /**
     * Reads only the first header with this name and returns its value, or "" when it is absent.
     */
    protected String extractHeader(String headerName, StringBuilder allHeadersSB, HttpResponse httpResponse) {
        String headerValue = "";
        Header header = httpResponse.getFirstHeader(headerName);
        if (header != null) {
            allHeadersSB.append(header.toString()).append("\n");
            headerValue = header.getValue();
        }
        return headerValue;
    }

    private void handleConnException(Exception e) {

        applyDUUAEproxy();
    }

    private void applyDUUAEproxy() {
        VippieApplication.getWAServersProvider().switchToTempProxy();
    }

    @SuppressWarnings("unused")
    private String printHeaders() {
        StringBuilder sb = new StringBuilder(100);
        Header[] data = mPost.getAllHeaders();
        for (int i = 0; i < data.length; i++) {
            sb.append(data[i].toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Appends the device model and a device id to every request.
     */
    protected void addVippieHeaders() {
        mPost.addHeader(DEVICE_NAME_HEADER, Build.MODEL);
        mPost.addHeader(DEVICE_ID_HEADER, DeviceId.getDeviceIdSipInstanceLikeFormat());
    }

    protected void setNameValuePairs(List<NameValuePair> pairs) {
        // Only entity-enclosing methods such as POST and PUT get the UTF-8 url-encoded form body;
        // for other methods the pairs are silently dropped.
        if (mPost instanceof HttpEntityEnclosingRequestBase) {
            try {
                ((HttpEntityEnclosingRequestBase) mPost).setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

        }
    }

    private void setCustomHeaders(List<FastPostHttpHeader> headers) {
        if (headers != null)
            for (FastPostHttpHeader fph : headers) {
                // Null entries in the list are skipped rather than added.
                if (fph == null) continue;
                mPost.addHeader(fph.name, fph.value);
            }

    }

    /**
     * Replaces any Authorization header with Basic credentials: a fixed string, Base64-encoded
     * without line breaks. Subclasses can override this to send other credentials.
     */
    protected void setPostAuthorizationHeader() {
        mPost.setHeader("Authorization", "Basic "
                + Base64.encodeToString("<username>:<password>".getBytes(), Base64.NO_WRAP));

    }

    /**
     * Builds a new client for each call, with HTTP/1.1, UTF-8 content charset, 30000 ms connect
     * and read timeouts, and http on port 80 and https on port 443. A thread-safe connection
     * manager allows the client to be shared across threads.
     */
    public static DefaultHttpClient getNewHttpClient() {
        DefaultHttpClient client;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // If any part of the setup throws, a client with library defaults is used instead.
            client = new DefaultHttpClient();
        }
        return client;
    }

    @SuppressWarnings("unused")
    public String getResponseHeaderValue(String key) {
        return mHttpResponse.getFirstHeader(key).getValue();
    }

    @SuppressWarnings("unused")
    public int getStatuCodeResponse() {
        return mHttpResponse.getStatusLine().getStatusCode();

    }

    /**
     * Immutable result of one request; the string fields default to "" rather than null.
     */
    @SuppressWarnings({"CanBeFinal", "SameParameterValue", "unused"})
    public static class FullResponse {
        public final String response;
        public final String date;
        public final String expires;
        public final String lastModified;
        // Holds the HTTP status code, not a response object; it is 0 when no response was
        // received.
        public final int httpResponse;

        public FullResponse(String response, String date, String expires, String lastModified, int httpResponse) {
            this.response = response;
            this.date = date;
            this.expires = expires;
            this.lastModified = lastModified;
            this.httpResponse = httpResponse;
        }

        // Gives a result with no data and status 0, or with the status code passed in by the
        // second overload.
        public static FullResponse getEmptyResponse() {
            return new FullResponse("", "", "", "", 0);
        }

        public static FullResponse getEmptyResponse(int httpResponseCode) {
            return new FullResponse("", "", "", "", httpResponseCode);
        }
    }
}

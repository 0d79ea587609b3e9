/*
 * Variant of HttpRequestAsyncTask that returns the raw response body as bytes instead of passing
 * text to the action's own parser. Status 200 yields OK with the full body, 404 yields OK with a
 * null payload, and any other status yields FAIL.
 */
package unique.packagename.http;

import android.content.Context;

import com.beeptool.beeptool.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * This class is provided to operate on a stream response
 * 
 */
public class HttpStreamRequestAsyncTask extends HttpRequestAsyncTask {

    public static final String TAG = "HttpStreamRequestAsy";

    /**
     * Only the context constructor is offered, so this task never shows a progress dialog.
     */
    public HttpStreamRequestAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected HttpActionResponse parseResponse(String url, IHttpAction action, HttpResponse actionResponse) throws IOException {
        int status = actionResponse.getStatusLine().getStatusCode();
        String.format("Action Url:%s|Status:%s|ResponseStreamLength:%s", url, status, actionResponse.getEntity().getContentLength());

        HttpActionResponse response;
        switch (status) {
            case 200:
                // The entity is read only on 200; other statuses leave the body unread.
                byte[] streamResponse = flushStreamToByteArray(actionResponse.getEntity().getContent());
                response = new HttpActionResponse(HttpActionResponse.Status.OK, streamResponse);
                break;
            case 404:
                // A missing resource counts as success; callers tell it apart from a real result
                // by the null payload.
                response = new HttpActionResponse(HttpActionResponse.Status.OK, null);
                break;
            default:
                response = new HttpActionResponse(HttpActionResponse.Status.FAIL, R.string.http_connection_failed, null);
                break;
        }
        return response;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Closing the buffered stream also closes
     * the entity stream it wraps.
     */
    private byte[] flushStreamToByteArray(InputStream inputStream) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(inputStream);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int inByte;
        byte buffer[] = new byte[1024];
        while ((inByte = bis.read(buffer)) != -1) {
            bos.write(buffer, 0, inByte);
        }
        bos.flush();

        bos.close();
        bis.close();

        return bos.toByteArray();
    }

}

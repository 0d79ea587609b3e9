/*
 * Fetches each URL in turn over a plain URL connection and collects each body as a string, in
 * input order. A URL whose connection or read fails is logged and skipped, so the list can be
 * shorter than the input and indices no longer match the URLs. A delayed handler message cancels
 * the task after 30 seconds if it has not already been cancelled.
 */
package unique.packagename.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.util.StringUtils;

/**
 * That class is used to send http request and retrieve all response body. Methods takes array of urls (in case if you want sequentially send more than one request). If need to send just one request, pass only one required url.
 * Response is return as List of Strings. Those can be parsed later on
 * 
 *
 */
public class SimpleHttpConnectionAsync extends AsyncTask<URL, Void, List<String>> {

    private final static int CONNECTION_TIMEOUT = 30 * 1000;
    private final static int MSG_STOP = 1;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the task, so the task
     * must be created on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP:
                    // kill async task
                    if (!SimpleHttpConnectionAsync.this.isCancelled()) {
                        // cancel(true) interrupts the background thread; a cancelled task's result
                        // goes to onCancelled instead of onPostExecute.
                        SimpleHttpConnectionAsync.this.cancel(true);
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected List<String> doInBackground(URL... urls) {
        // kill task after 30 secs.
        mHandler.sendEmptyMessageDelayed(MSG_STOP, CONNECTION_TIMEOUT);
        List<String> responses = new ArrayList<String>();

        for (URL url : urls) {
            InputStream inputStream = null;
            try {

                inputStream = url.openConnection().getInputStream();
                responses.add(StringUtils.convertStreamToString(inputStream));
                Log.d("Response correclty parsed from URL: " + url.toString());
            } catch (IOException e) {
                Log.e("responseBodyList: Problems with Http connection to URL: " + url, e);
            } finally {
                // Closed in finally whether reading succeeded or failed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(e);
                    }
                }
            }
        }
        return responses;
    }
}

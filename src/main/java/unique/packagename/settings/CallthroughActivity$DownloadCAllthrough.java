/*
 * Downloads a list of call-through access numbers as XML on a background thread and parses each
 * Country/Number pair into the activity's parallel lists. Parsing runs inside doInBackground, so
 * the lists are filled off the UI thread. All UI work, whether installing a fresh number adapter,
 * restoring the saved selection, revealing the spinner or showing an error toast, is posted
 * through the activity's Handler. A network failure and a parse failure each produce their own
 * toast.
 */
package unique.packagename.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvatra.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class CallthroughActivity$DownloadCAllthrough extends AsyncTask<Void, Void, HttpResponse>
{
    final  CallthroughActivity activity;

    CallthroughActivity$DownloadCAllthrough(CallthroughActivity activity)
    {
        super();
        this.activity = activity;
    }

    protected HttpResponse doInBackground(Void params[])
    {
        HttpResponse httpresponse;
        HttpClient httpclient;
        httpclient = new DefaultHttpClient();
        httpresponse = null;
        try
        {
            // The server base comes from the "webapi.server" system property, with a built-in
            // default, so the host can be overridden without code changes.
            HttpGet httpget = new HttpGet(System.getProperty("webapi.server", "https://provider.example") + "/vup/access_numbers.xml");
            httpresponse = httpclient.execute(httpget);
            // Parsing happens synchronously here on the worker thread; the lists are complete
            // before any UI runnable is posted.
            onResonseResult(httpresponse);
        } catch(Exception exception)
        {
            Log.e("CallthroughActivity " + exception);
            // Toasts must be shown on the main thread, so the call is posted to the activity's
            // Handler rather than made here.
            activity.mHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(activity.mContext, "Problem with internet connection", Toast.LENGTH_LONG).show();
                }
            });
            exception.printStackTrace();
            httpresponse = null;
        }
        return httpresponse;
    }

    public void onResonseResult(HttpResponse httpresponse)
    {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // keep entity references unexpanded in the downloaded document
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Any external entity or DTD reference resolves to empty input, so parsing never
            // fetches extra content from elsewhere.
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = builder.parse(httpresponse.getEntity().getContent());
            NodeList nl1 = doc.getElementsByTagName("Country");
            NodeList nl2 = doc.getElementsByTagName("Number");
            // The loop count comes from Country nodes only; if there are fewer Number nodes,
            // nl2.item(i) is null and the resulting exception lands in the catch below. Entries
            // are appended without clearing, so a second run would add duplicates.
            for (int i = 0; i < nl1.getLength(); i++) {
                activity.mCountries.add(nl1.item(i).getTextContent());
                activity.mNumbers.add(nl2.item(i).getTextContent());
            }
            activity.mHandler.post(new Runnable() {
                public void run() {
                    // NumberAdapter ignores data-set observers, so replacing the adapter is the
                    // only way the spinner sees the newly filled lists.
                    activity.mSpinner.setAdapter(activity.mNumberAdapter = new CallthroughActivity$NumberAdapter(activity));
                    // With the default stored value "-1", no selection is restored.
                    if (!"-1".endsWith(CallthroughActivity.getAccessNumber())) {
                        activity.mSpinner.setSelection(activity.mNumbers.indexOf(CallthroughActivity.getAccessNumber()));
                    }
                    // Shows the spinner now that it has data; the 3-second timer in onCreate may
                    // already have done this.
                    activity.switchView();
                }
            });
        }
        catch (Exception e) {
            activity.mHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(activity.mContext, "Problem parsing the response", Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        }
    }
}

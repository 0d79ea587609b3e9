/*
 * Sends the authenticated request as an HTTP PUT instead of a POST, so form pairs and string
 * bodies are still attached.
 */
package unique.packagename.http;

import android.support.annotation.NonNull;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

public class FastPostHttpUserAuthPut extends FastPostHttpUserAuth {
    @NonNull
    @Override
    protected HttpRequestBase getHttpMethod(String url) {
        return new HttpPut(url);
    }
}

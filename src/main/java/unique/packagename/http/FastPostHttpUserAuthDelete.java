/*
 * Sends the authenticated request as an HTTP DELETE instead of a POST; all other behaviour comes
 * from FastPostHttpUserAuth.
 */
package unique.packagename.http;

import android.support.annotation.NonNull;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

public class FastPostHttpUserAuthDelete extends FastPostHttpUserAuth {
    @NonNull
    @Override
    protected HttpRequestBase getHttpMethod(String url) {
        return new HttpDelete(url);
    }
}

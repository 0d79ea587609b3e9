/*
 * Contract each request object fulfils for HttpRequestAsyncTask. It supplies the URL, the method,
 * optional headers and body, and turns the body of a status-200 response into an
 * HttpActionResponse.
 */
package unique.packagename.http;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Base interface for all http actions
 */
public interface IHttpAction {

    /**
     * Get the url of http action to perform
     */
    public String getUrl();

    /**
     * Specify HttpMethod to use. Generally this can be GET or POST. see {@link HttpMethod}
     */
    public HttpMethod getHttpMethod();

    /**
     * Specify additional headers
     * 
     * @param context activity context
     */
    public Map<String, String> getHeaders(Context context);

    /**
     * Get http response
     * 
     * @return parsed response
     */
    public HttpActionResponse getActionResponse(String actionResponse);

    /**
     * Get request body for instance for POST request.
     */
    public HttpEntity getRequestBody();

    /**
     * Set request body for POST request
     */
    public void setRequestBody(String[] body);

    /**
     * Http Methods
     */
    public enum HttpMethod {
        /**
         * buildHttpRequest handles exactly these two; it creates an HttpGet or HttpPost from each.
         */
        GET, POST;
    }

}

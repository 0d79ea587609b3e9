/*
 * Immutable holder of a SOAP call's outcome: a status code, the response object and any exception.
 */
package unique.packagename.http;

import org.ksoap2.serialization.SoapObject;

/**
 * Action response wrapper
 * 
 *
 */
public class SoapActionResponse {

    /**
     * Values for the status field: 1 marks success and 2 failure.
     */
    public static int RESPONSE_CODE_OK = 1;
    public static int RESPONSE_CODE_FAILED = 2;

    private final int status;
    private final SoapObject response;
    private final Exception exception;

    public SoapActionResponse(int status, SoapObject response, Exception exception) {
        super();
        this.status = status;
        this.response = response;
        this.exception = exception;
    }

    public int getStatus() {
        return status;
    }

    public SoapObject getResponse() {
        return response;
    }

    public Exception getException() {
        return exception;
    }
}

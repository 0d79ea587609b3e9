package unique.packagename.http;

@SuppressWarnings({"CanBeFinal", "SameParameterValue", "unused"})
public class FastPostHttp$FullResponse {
    public final String response;
    public final String date;
    public final String expires;
    public final String lastModified;
    // The HTTP status code, 0 when no response was received.
    public final int httpResponse;

    public FastPostHttp$FullResponse(String response, String date, String expires, String lastModified, int httpResponse) {
        this.response = response;
        this.date = date;
        this.expires = expires;
        this.lastModified = lastModified;
        this.httpResponse = httpResponse;
    }

    public static FastPostHttp$FullResponse getEmptyResponse() {
        return new FastPostHttp$FullResponse("", "", "", "", 0);
    }

    // Builds a result with no body or headers but a known status code.
    public static FastPostHttp$FullResponse getEmptyResponse(int httpResponseCode) {
        return new FastPostHttp$FullResponse("", "", "", "", httpResponseCode);
    }
}

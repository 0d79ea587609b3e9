/*
 * Fetches one message's delivery state from a web history service with a single blocking HTTP
 * POST. fetch builds a JSON body from the message id and addressee, and sendRequest posts it as
 * form fields together with the method name. The reply body is then parsed into a
 * MessageInfo$MessageInfoResponse. Because the call blocks, callers must run fetch off the Android
 * main thread, as MessageInfoFragment does.
 */
package unique.packagename.messages.info;

import com.jalvatra.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.http.FastPostHttp.FullResponse;
import unique.packagename.http.FastPostHttpHeader;
import unique.packagename.http.FastPostHttpUserAuth;

public class MessageInfo {
    private static final String PARAMETERS = "pm";
    private static final String METHOD = "cm";
    private static final String URL = "https://api.chatservice.example/history";
    private final String messageIdentifier;
    private final String addreseeIdentifier;

    public MessageInfo(String messageIdentifier, String addreseeIdentifier) {

        this.messageIdentifier = messageIdentifier;
        this.addreseeIdentifier = addreseeIdentifier;
    }

    /**
     * Posts cm1 under METHOD, and under PARAMETERS the JSON text when json is not null. Any
     * exception is logged, and the empty response from FullResponse.getEmptyResponse is returned
     * instead of the error being thrown.
     */
    private FullResponse sendRequest(String cm1, JSONObject json, List<FastPostHttpHeader> headers) {


        FastPostHttpUserAuth fastPostHttpSender = new FastPostHttpUserAuth();
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
        parameters.add(new BasicNameValuePair(METHOD, cm1));
        if (json != null) {
            parameters.add(new BasicNameValuePair(PARAMETERS, json.toString()));
        }
        FullResponse fullResponse = FullResponse.getEmptyResponse();
        try {
            fullResponse = fastPostHttpSender.requestFullResponse(parameters, URL, headers, null);
        } catch (Exception e) {
            Log.d("WebPresence exception ", e);
        }
        return fullResponse;
    }


    public MessageInfo$MessageInfoResponse fetch() throws ParseException, JSONException {
        JSONObject json = new JSONObject();
        // Example body: {"mid": message id, "rs": addressee}, sent as method getMessageInfo with
        // no extra headers.
        json.put("mid", messageIdentifier).put("rs", addreseeIdentifier);

        final FullResponse response = sendRequest("getMessageInfo", json, null);
        // A reply that is not a JSON object makes this constructor throw JSONException, and a bad
        // date makes the next step throw ParseException; both reach the caller.
        JSONObject jsonObject = new JSONObject(response.response);

        MessageInfo$MessageInfoResponse infoResponse = new MessageInfo$MessageInfoResponse(jsonObject);
        return infoResponse;
    }


}

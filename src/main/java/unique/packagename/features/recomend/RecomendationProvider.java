package unique.packagename.features.recomend;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttpUserAuth;

/**
 * Provider of calls/requests to {@link IRecomendationProvider}.
 */
public class RecomendationProvider {
    public static final String RECOMENDER_TYPE_USER_NAME = "un";
    public static final String RECOMENDER_TYPE_PHONE_NUMBER = "pn";
    private final static String WS_RECOMENDATION_LINK = "/reco.ashx";
    private final static String RECOMENDER_KEY_TYPE = "t";
    private final static String RECOMENDER_KEY_VALUE = "v";
    protected IRecomendationProvider mProvider;
    private static final int RECOMENDER_ALREADY_SET = 426;
    private static final int LENGTH_ID_MIN = 6;
    private static final int LENGTH_PHONENUMBER_MIN = 7;
    private static final int LENGTH_PHONENUNUMBER_MAX = 15;
    private static final int RECOMENDER_GET_ERROR = -1;
    private static final int RECOMENDER_SET_ERROR = -2;

    /**
     * Sets provider of responses.
     * 
     * @param provider
     *            the provider to set
     */
    public void setRecomendationProvider(IRecomendationProvider provider) {
        mProvider = provider;
    }

    /**
     * Sets recomender based on due user name.
     * 
     * @param userName
     *            the user name
     */
    public void setRecomenderFromUsername(final String userName) {
        setRecomender(RECOMENDER_TYPE_USER_NAME, userName);
    }

    /**
     * Sets recomender based on phone number.
     * 
     * @param phoneNumber
     *            the phone number
     */
    public void setRecomenderFromPhonenumber(final String phoneNumber) {
        setRecomender(RECOMENDER_TYPE_PHONE_NUMBER, phoneNumber);
    }

    /**
     * Checks whether user is reccomended by other user.
     */
    public void getRecomender() {
        Thread th = new Thread() {
            public void run() {
                // An empty pair list is what marks this as a lookup of the current recommender
                // rather than a set.
                ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
                String response = request(list);
                handleGetResponse(response);
            }
        };
        th.start();
    }

    /**
     * Handles response for get whoRecomends servlet request.
     * 
     * @param response
     *            servlet response
     */
    protected void handleGetResponse(String response) {
        // Bodies of three characters or fewer are skipped, so an empty reply, returned when the
        // request failed, never reaches the parser or the provider.
        if (response.length() > 3) {
            try {
                JSONObject obj = new JSONObject(response);
                // Both the type and value keys must be present; a missing one throws JSONException
                // and the provider is not called.
                String type = obj.getString(RECOMENDER_KEY_TYPE);
                String recomender = obj.getString(RECOMENDER_KEY_VALUE);
                // This runs on the background thread started in getRecomender, so the provider
                // callback is not on the caller's thread.
                mProvider.onWhoRecomendsResponse(type, recomender);
            } catch (JSONException e) {
                Log.e("Problem parsing recomenderSet response: ", e);
            }
        }
    }

    /**
     * Sets user name, phone number or some other identification as a recommender. That means that setting some user
     * name, mean that the "setter" was recommended by this user. Note: Use {@link RecomendationProvider} instance to
     * get response from request. You have to register your {@link IRecomendationProvider} {link
     * {@link RecomendationProvider#setRecomendationProvider(IRecomendationProvider)} }.
     * 
     * @param type
     *            the type of identification (either user name or numbers)
     * @param value
     *            user name or phone number of the recommender
     */
    private void setRecomender(final String type, final String value) {
        // Invalid input is dropped silently: no request is sent and no provider callback fires.
        if (isSetInputDataCorrect(value, type)) {
            final ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(2);
            list.add(new BasicNameValuePair(RECOMENDER_KEY_TYPE, type));
            list.add(new BasicNameValuePair(RECOMENDER_KEY_VALUE, value));
            // The network call blocks, so it runs on its own thread; the response is handled on
            // that thread too.
            Thread th = new Thread() {
                public void run() {
                    String response = request(list);
                    handleSetResponse(response, value);
                }
            };
            th.start();
        }
    }

    /**
     * Checks whether input data set by user is correct. Currently, minimum length of user name and phone number is
     * checked. Also, it is checked whether user name consists from letters only
     * 
     * @param input
     * @param type
     * @return true if entire input is OK and vite versa
     */
    private boolean isSetInputDataCorrect(String input, String type) {
        // Unknown types fall through to false, so only "un" and "pn" can ever be sent.
        if (RECOMENDER_TYPE_PHONE_NUMBER.equals(type)) {
            int charsNumber = input.length();
            // Phone numbers are length-checked only, 7 to 15 characters inclusive; content is not
            // checked, so "+123456" passes.
            if (charsNumber >= LENGTH_PHONENUMBER_MIN && charsNumber <= LENGTH_PHONENUNUMBER_MAX) {
                return true;
            }
        } else if (RECOMENDER_TYPE_USER_NAME.equals(type)) {
            // User names need at least 6 characters, all ASCII letters; digits, spaces or accented
            // letters fail.
            if (input.length() >= LENGTH_ID_MIN && hasOnlyLetters(input)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether string has only alphabet letters or not.
     * 
     * @param strValue
     * @return true if string has only alphabet values
     */
    public boolean hasOnlyLetters(String strValue) {
        String regex = "^[a-zA-Z]+$";

        if (strValue.matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * Handles response for set recomender request.
     * 
     * @param response
     *            the response
     * @param id
     *            the id
     */
    @SuppressWarnings("unused")
    final void handleSetResponse(String response, String id) {
        Log.d("RecomendationProvider set response: " + response);
        // Replies longer than three characters are parsed but the result is not passed on, so the
        // provider hears nothing for them.
        if (response.length() > 3) {
            try {
                JSONObject object = new JSONObject(response);
            } catch (JSONException e) {
                Log.e("Problem parsing recomenderSet response: ", e);
            }
        } else {
            // Short replies, including the empty string from a failed request, are treated as
            // numeric status codes.
            try {
                handleSetError(response, id);
            } catch (Exception e) {
                // An empty or non-numeric short reply makes parseInt throw, which is logged here
                // and swallowed, so no callback fires.
                Log.e("RecomendationProvider: recomender set, p[roblem parsing response", e);
            }
        }
    }

    /**
     * Handles error that was catched during process of setting recommender.
     * 
     * @param response
     * @param id
     */
    private void handleSetError(String response, String id) {
        switch (Integer.parseInt(response)) {
        // Status 426 means a recommender is already set; the attempted value is reported back
        // instead of the code.
        case RECOMENDER_ALREADY_SET:
            mProvider.onRecomenderAlreadySet(id);
            break;

        default:
            // Any other short code is passed to the provider as the raw string.
            mProvider.onRecomenderSetResponse(response);
            break;
        }
    }

    /**
     * Requests recomendation-servlet. Note: If you want to get recommender, nameValuePairs list should be empty; a
     * null list sends no request.
     * 
     * @param nameValuePairs
     *            the name value pairs
     * @return response from request, empty string if request could not be done in any reason
     */
    final String request(List<NameValuePair> nameValuePairs) {
        String response = "";
        // A null list returns the empty string without touching the network.
        if (nameValuePairs != null) {
            FastPostHttpUserAuth http = new FastPostHttpUserAuth();
            try {
                response = http.request(nameValuePairs, VippieApplication.getWAServersProvider().createUri(
                        WS_RECOMENDATION_LINK));
                Log.d("response: " + response);
            } catch (Exception e) {
                Log.e(e);
            }
        }
        return response;
    }
}

/*
 * Sends number-related requests to a server endpoint and turns the replies into callbacks on the
 * IDidOfferProvider passed in. Each public action starts its own thread and calls onRequestStart.
 * It then posts a method name under "dm", plus a JSON parameter under "pm" for some actions,
 * through request. It parses the reply, reports the result, and calls onRequestEnd once any
 * exception has been caught and logged. All callbacks therefore run on a background thread, and
 * actions started together run at the same time.
 */
package unique.packagename.features.did;

import android.content.Context;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttpUserAuth;

public class DidOfferProvider {

    private static final String DID_WA_LINK = "/did.ashx";

    private static final String REQUEST_METHOD = "dm";
    private static final String REQUEST_PARAMETER = "pm";
    private static final String GET_DIDS = "getDids";
    private static final String GET_COUNTRIES = "getCountries";
    private static final String GET_AREAS = "getAreas";
    private static final String BUY_DID = "buyDid";
    private static final String REMOVE_DID = "cancelDid";

    private static final int BUY_RESPONSE_NO_FOUNDS = 442;
    private static final int RESPONSE_UNKNOWN_ERROR = 500;

    private Context mContext;

    /**
     * Receives every result and every start and end notice; it is set once in the constructor.
     */
    IDidOfferProvider provider;

    public DidOfferProvider(Context context, IDidOfferProvider didProvider) {

	mContext = context;
	provider = didProvider;
    }

    /**
     * Any exception from the post is logged and swallowed, so the caller gets an empty string
     * instead. The JSON parsers below then reject that string as invalid.
     */
    public String request(ArrayList<NameValuePair> params) {
	FastPostHttpUserAuth request = new FastPostHttpUserAuth();
	String passcode = "";
	try {
	    passcode = request.request(params, VippieApplication.getWAServersProvider().createUri(DID_WA_LINK));
	} catch (Exception e) {
	    Log.e("DidOfferProvider request error", e);
	}
	return passcode;
    }

    public void getNumbers() {

	new Thread() {

	    @Override
	    public void run() {
		provider.onRequestStart();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		try {
		    params.add(new BasicNameValuePair(REQUEST_METHOD, GET_DIDS));
		    String response = request(params);
		    // An empty or malformed reply throws here and is reported through onCommunicationError
		    // instead of a list.
		    ArrayList<DidNumber> array = parseNumbersResponse(response);
		    provider.onNumbersList(array);
		} catch (Exception e) {
		    Log.e("DidOfferProvider: error getting numbers array ", e);
		    provider.onCommunicationError();
		}
		// This line is reached on success and on failure, since every exception is caught above.
		provider.onRequestEnd();
	    }
	}.start();
    }

    protected ArrayList<DidNumber> parseNumbersResponse(String response) throws JSONException {
	Log.d("Dids reposne: " + response);
	ArrayList<DidNumber> resultArray = new ArrayList<DidNumber>();
	// The reply must be a JSON array of number objects. An element that lacks a key still becomes
	// a partly empty DidNumber rather than failing the whole list.
	JSONArray numbers = new JSONArray(response);
	for (int i = 0; i < numbers.length(); i++) {
	    JSONObject json = numbers.getJSONObject(i);
	    resultArray.add(new DidNumber(json));
	}
	return resultArray;
    }

    public void getOffers() {

	new Thread() {

	    @Override
	    public void run() {
		provider.onRequestStart();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(REQUEST_METHOD, GET_COUNTRIES));

		String response = request(params);
		try {

		    // Unlike getNumbers, a failure here is only logged, so the listener gets onRequestEnd
		    // with no country list and no error call.
		    TreeMap<String, CountryOffer[]> array = parseCountriesResponse(response);
		    Log.e("DidOfferProvider: offers: )" + CountryOffer.treemapToString(array));
		    provider.onCountryList(array);
		} catch (Exception e) {
		    Log.e("DidOfferProvider: error getting offers ", e);
		}
		provider.onRequestEnd();
	    }

	}.start();
    }

    protected TreeMap<String, CountryOffer[]> parseCountriesResponse(String response) throws JSONException {

	// The TreeMap keeps the country keys in sorted order.
	TreeMap<String, CountryOffer[]> resultMap = new TreeMap<String, CountryOffer[]>();
	JSONArray countries = new JSONArray(response);
	for (int i = 0; i < countries.length(); i++) {
	    JSONObject json = countries.getJSONObject(i);
	    CountryOffer offer = new CountryOffer(json);
	    addToMap(offer, resultMap);
	}
	return resultMap;
    }

    private void addToMap(CountryOffer offer, TreeMap<String, CountryOffer[]> map) {
	// Groups offers by country ISO and grows that country's array by one for each offer, in reply
	// order. For example, offers for DE, DE and FR give DE two entries and FR one.
	CountryOffer[] array = map.get(offer.countryIso);
	if (array != null) {
	    CountryOffer[] newArray = new CountryOffer[array.length + 1];
	    System.arraycopy(array, 0, newArray, 0, array.length);
	    newArray[array.length] = offer;
	    map.put(offer.countryIso, newArray);
	} else
	    map.put(offer.countryIso, new CountryOffer[] { offer });
    }

    public void getAreas(final CountryOffer offer) {

	new Thread() {

	    @Override
	    public void run() {
		provider.onRequestStart();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		try {

		    // The chosen country offer is identified to the server only by its id inside the "pm"
		    // JSON.
		    JSONObject parameterJson = new JSONObject().put(CountryOffer.JSON_ID, offer.id);
		    params.add(new BasicNameValuePair(REQUEST_METHOD, GET_AREAS));
		    params.add(new BasicNameValuePair(REQUEST_PARAMETER, parameterJson.toString()));

		    String response = request(params);
		    ArrayList<AreaOffer> array = parseAreaResponse(response);
		    provider.onAreaList(array);
		} catch (Exception e) {
		    Log.e("DidOfferProvider: error getting areas ", e);
		}
		provider.onRequestEnd();
	    }
	}.start();
    }

    public void buyNumber(final CountryOffer country, final AreaOffer area) {

	new Thread() {

	    @Override
	    public void run() {
		provider.onRequestStart();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		try {

		    // The body sends the country's id, code and ISO together with the four area fields.
		    JSONObject parameterJson = buildBuyJson(country, area);
		    params.add(new BasicNameValuePair(REQUEST_METHOD, BUY_DID));
		    params.add(new BasicNameValuePair(REQUEST_PARAMETER, parameterJson.toString()));

		    String response = request(params);
		    handleBuyResponse(response);
		} catch (Exception e) {
		    Log.e("DidOfferProvider: error buying number ", e);
		}
		provider.onRequestEnd();
	    }

	    /**
	     * Build json with the country and area the user buys.
	     */
	    private JSONObject buildBuyJson(CountryOffer country, AreaOffer area) throws JSONException {

		JSONObject parameterJson = new JSONObject();
		// country offer data
		parameterJson.put(CountryOffer.JSON_ID, country.id);
		parameterJson.put(CountryOffer.JSON_CC, country.countryCode);
		parameterJson.put(CountryOffer.JSON_CO, country.countryIso);

		// area offer data
		parameterJson.put(AreaOffer.JSON_AREA_NAME, area.areaName);
		// The area code is sent as a string, whatever its field type.
		parameterJson.put(AreaOffer.JSON_AREA_CODE, String.valueOf(area.areaCode));
		parameterJson.put(AreaOffer.JSON_LOCAL_AREA, area.localArea);
		parameterJson.put(AreaOffer.JSON_VOXBONE_GROUP, area.voxboneGroup);
		return parameterJson;
	    }
	}.start();
    }

    final void handleBuyResponse(String responseStr) {
	// A three-character reply is taken as a numeric error code, and anything else as the bought
	// number in JSON. For example, "442" calls onBuyErrorNoFounds and "500" calls
	// onBuyErrorUnknown. Another code such as "404" parses but triggers no callback, and a
	// non-numeric one is only logged.
	if (responseStr.length() == 3) {
	    parseBuyErrorCode(responseStr);
	} else {
	    parseBuyResponseJson(responseStr);
	}
    }

    private void parseBuyResponseJson(String responseStr) {
	try {
	    // An empty reply from a failed post lands here and is only logged, so no buy callback is
	    // made.
	    JSONObject json = new JSONObject(responseStr);
	    DidNumber number = new DidNumber(json);
	    provider.onBuyResponse(number);
	} catch (JSONException e) {
	    Log.e("Error parsing buy response json ", e);
	}
    }

    private void parseBuyErrorCode(String responseStr) {
	try {
	    int error = Integer.parseInt(responseStr);
	    switch (error) {
		case BUY_RESPONSE_NO_FOUNDS:
		    provider.onBuyErrorNoFounds();
		    break;
		case RESPONSE_UNKNOWN_ERROR:
		    provider.onBuyErrorUnknown();
		    break;
	    }
	} catch (Exception e) {
	    Log.e("Error parsing buy response code ", e);
	}
    }

    /**
     * Send service API request for remove number
     * 
     * @param number
     *            number to remove
     * @param removeNow
     *            true if the number should be canceled now
     */
    public void removeNumber(final String number, final boolean removeNow) {

	new Thread() {

	    @Override
	    public void run() {
		provider.onRequestStart();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		try {

		    // The "pn" key carries the number, and "cn" carries the remove-now flag as a JSON
		    // boolean.
		    JSONObject parameterJson = new JSONObject();
		    parameterJson.put(DidNumber.JSON_NUMBER, number);
		    parameterJson.put(DidNumber.JSON_CANCEL_NOW, removeNow);

		    params.add(new BasicNameValuePair(REQUEST_METHOD, REMOVE_DID));
		    params.add(new BasicNameValuePair(REQUEST_PARAMETER, parameterJson.toString()));

		    String response = request(params);
		    handleRemoveResponse(response);
		} catch (Exception e) {
		    Log.e("Error during number remove ", e);
		}

		provider.onRequestEnd();
	    }
	}.start();

    }

    protected void handleRemoveResponse(String response) {

	// The raw reply is passed on without parsing, including the empty string left by a failed
	// post.
	provider.onRemoveResponse(response);

    }

    protected ArrayList<AreaOffer> parseAreaResponse(String response) throws JSONException {
	// Each array element becomes an AreaOffer, kept in reply order; unlike countries, areas are
	// not grouped.
	ArrayList<AreaOffer> resultArray = new ArrayList<AreaOffer>();
	JSONArray countries = new JSONArray(response);
	for (int i = 0; i < countries.length(); i++) {
	    JSONObject json = countries.getJSONObject(i);
	    AreaOffer offer = new AreaOffer(json);
	    resultArray.add(offer);
	}
	return resultArray;
    }

}

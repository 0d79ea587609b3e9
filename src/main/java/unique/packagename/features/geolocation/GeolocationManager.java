/*
 * Gets single location fixes through a broadcast PendingIntent and passes each fix to the
 * registered listeners. The constructor registers the object as a receiver on the application
 * context, and release unregisters it. A handler message drops the outstanding update request,
 * either as soon as a fix arrives or after a 15-second timeout. Static helpers turn a marker list
 * plus zoom into a text message body and back: the prefix, then the Base64 of a JSON array, then
 * "']".
 */
package unique.packagename.features.geolocation;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.jalvatra.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;

public class GeolocationManager extends BroadcastReceiver{

	LocationManager mLocationMgr;
	private LinkedList<IGeolocationListener> listeners;
	/**
	 * Milliseconds: 15000 ms is 15 seconds.
	 */
	private static final int GPS_TIMEOUT = 15000;
	private Criteria criteria;
	/**
	 * Collects addresses given to sendLocationToAddress; release clears it.
	 */
	private CopyOnWriteArrayList<String> addresses;
	
	PendingIntent myLocationIntent;
	/**
	 * The filter and the PendingIntent share this action, so the fixes that LocationManager
	 * broadcasts reach onReceive.
	 */
	private final String intentName = "unique.packagename.geolocation.LocationReceived";	
	
	/**
	 * Marks a message body as a location message; parseLocationMessage checks it.
	 */
	public static final String LocationMessagePREFIX = "~[LOC J:'";
	
	private Handler mHandler;
	private static final int MSG_REMOVE_GPS_REQUEST = 0;
	
	public GeolocationManager() {
		// The Handler binds to the constructing thread's Looper, so the constructor must run on a
		// thread that has one, such as the main thread.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_REMOVE_GPS_REQUEST:
					// The timeout or release can arrive before any request was made, hence the
					// null check.
					if (myLocationIntent != null)
						mLocationMgr.removeUpdates(myLocationIntent);
					break;
				}
				return false;
			}
		});
		mLocationMgr = (LocationManager) VippieApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		listeners = new LinkedList<IGeolocationListener>();
				
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);		

		addresses = new CopyOnWriteArrayList<String>();
		
		IntentFilter intentFilter = new IntentFilter(intentName);
		// Registered on the application context so it does not depend on an activity's lifetime;
		// release undoes it.
		VippieApplication.getContext().registerReceiver(this, intentFilter);	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// LocationManager delivers the fix under the "location" extra.
		Location location = (Location) intent.getExtras().get("location");
		// Cancels the pending timeout, then removes the request at once.
		mHandler.removeMessages(MSG_REMOVE_GPS_REQUEST);
		mHandler.sendEmptyMessage(MSG_REMOVE_GPS_REQUEST);
		onLocationReceived(location);
	}
	
	public void requestForLocation(int distance) {
		Log.d("Geolocation Provider = " + mLocationMgr.getBestProvider(criteria, true));
		Intent i = new Intent(intentName);
		// FLAG_UPDATE_CURRENT with request code 0 reuses any existing PendingIntent for this
		// action and updates it.
		myLocationIntent = PendingIntent.getBroadcast(VippieApplication.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// Asks the network provider for one fix, delivered by broadcast.
		mLocationMgr.requestSingleUpdate("network", myLocationIntent);
		// stop waiting for an update after the timeout
		mHandler.sendEmptyMessageDelayed(MSG_REMOVE_GPS_REQUEST, GPS_TIMEOUT);	
	}
	
	public Location getLastKnownLocation(String provider) {
		return mLocationMgr.getLastKnownLocation(provider);
	}
	
	public void addListener(IGeolocationListener listener) {
		if (listeners != null)
			listeners.add(listener);
	}
	
	public void removeListener(IGeolocationListener listener) {
		if (listeners != null)
			listeners.remove(listener);
	}

	/**
	 * Records the address, then requests a fix.
	 */
	public void sendLocationToAddress(String address) {
		addresses.add(address);
		requestForLocation(100);
	}
	
	/**
	 * Drops the outstanding request, clears listeners and addresses, then unregisters, so
	 * onReceive is not called afterwards.
	 */
	public void release() {
		mHandler.sendEmptyMessage(MSG_REMOVE_GPS_REQUEST);
		listeners.clear();
		addresses.clear();
		VippieApplication.getContext().unregisterReceiver(this);
	}
	
	private void onLocationReceived(Location loc) {
		Log.d("Geolocation onLocationReceived:"+loc);
		if (listeners != null){
			for (IGeolocationListener listener : listeners){
				listener.onLocationReceived(loc);
			}
		}
	}
	
	public static String buildLocationMessage(JSONArray jsonArray) throws UnsupportedEncodingException {
		// For example, the array [{"z":10}] becomes "~[LOC J:'" plus the Base64 of its UTF-8 JSON
		// text plus "']"; NO_WRAP keeps the Base64 on one line.
		return LocationMessagePREFIX + Base64.encodeToString(jsonArray.toString().getBytes("UTF-8"), Base64.NO_WRAP) + "']";
	}

	public static Object[] parseLocationMessage(String messageBody) throws JSONException {
		float zoom = 0;
		LinkedList<VippieMark> markers = new LinkedList<VippieMark>();

		if (messageBody.startsWith(LocationMessagePREFIX)) {
			// Strips the prefix and the last two characters, which are expected to be the closing
			// "']".
			String adapted = messageBody.substring(LocationMessagePREFIX.length(), messageBody.length() - 2);
			adapted = new String ( Base64.decode(adapted, Base64.NO_WRAP));
			Log.d ("xxxA Map is " + adapted);							
			JSONArray arr = new JSONArray(adapted);
			// An element with "z" sets the zoom, and a later one overrides an earlier one; any
			// other element needs "lo" and "la" or getDouble throws JSONException, while "d" is
			// optional and defaults to "".
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jsonElement = arr.getJSONObject(i);
				if (jsonElement.has("z"))
					zoom = (float) jsonElement.getDouble("z");
				else {
					VippieMark mMark;				
					double longitute = jsonElement.getDouble("lo");
					double latitude = jsonElement.getDouble("la");
					String text = jsonElement.has("d") ? jsonElement.getString("d") : "";
					mMark = new VippieMark(longitute, latitude, text);
					markers.add(mMark);	
				}
			}
		}
		
		// Every marker gets the final zoom, even one parsed before the zoom element.
		for (VippieMark mark : markers) {
			mark.setZoom(zoom);
		}
		// Index 0 holds the marker list and index 1 the zoom as a Float; a body without the prefix
		// gives an empty list and zoom 0.
		Object result[] = {markers, zoom};
		return result;
	}
	
	/**
	 * Writes one object per marker followed by a single trailing zoom object, the order
	 * parseLocationMessage accepts.
	 */
	public static JSONArray createLocationInJsonFormat(List<VippieMark> vippieMarkers, float zoom) {
		JSONArray jsonArray = new JSONArray();
		
		try {
			JSONObject jsonObj;
			for (VippieMark v : vippieMarkers) {
				jsonObj = new JSONObject();
				jsonObj.put("la", v.getLatitude());
				jsonObj.put("lo", v.getLongitude());
				jsonObj.put("d", v.getText());
				jsonArray.put(jsonObj);
			}
			jsonObj = new JSONObject();
			jsonObj.put("z", zoom);
			jsonArray.put(jsonObj);
		}
		catch (JSONException e) {
			Log.e("Error when creatin JSONArray from location markers", e);
			// Callers receive null when any put fails.
			return null;
		}
		
		Log.d("LocationMessage in JSON FORAMT = " + jsonArray.toString());
		return jsonArray;
	}
}

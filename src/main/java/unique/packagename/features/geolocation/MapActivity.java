/*
 * Shows a map where the user searches for places, jumps to their own position and places a marker
 * to send back to the caller, or views markers passed in. onCreate asks for the map
 * asynchronously, and onMapReady then runs initMap, which finds the views, reads the intent and
 * sets every listener. Typed text reaches GeocoderTask through mHandler; picked results, map taps
 * and location fixes all end in addNewMarkerAtPositionAndClearOld. Each new marker starts a
 * SetAddressToMarkerAsyncTask that later fills in its snippet through getAddress. mMarkers tracks
 * the shown markers and their info window state, and its put enables the send button.
 */
package unique.packagename.features.geolocation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvatra.util.Log;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragmentActivity;
import unique.packagename.registration.DialogProvider;
import unique.packagename.util.StringUtils;
import unique.packagename.widget.AutoAlphaImageButton;

public class MapActivity extends VippieFragmentActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnMyLocationChangeListener,
		OnMapReadyCallback, IGeolocationListener {

	/**
	 * The wait after the camera reaches the user's location before the marker message is handled.
	 */
	protected static final long MSG_MY_LOCATION_DELAY = 1000;
	protected static final int MSG_ADD_MARKER_ON_MY_LOCATION = 0;
	protected static final int MSG_SEARCH_FOR_LOCATION = 1;
	public static final String INTENT_MARKERS_TO_SEND = "intent_markers";
	public static final String INTENT_RECEIVED_ZOOM = "intent_zoom";
	public static final String RESULT_MARKERS = "marker_result";

	/**
	 * Static, so isRunning reports whether any instance is between onCreate and onDestroy.
	 */
	private static boolean sRunning = false;
	GoogleMap mMap;
	private Fragment mapFragment;
	private ImageButton getUserLocationBtn;
	private Context mContext;
	private FragmentManager fm;
	EditMarkerTitleFragment editTitleFragment;
	/**
	 * Maps each marker to whether its info window is meant to be open.
	 */
	MarkerHashMap<Marker, Boolean> mMarkers;
	private GeolocationManager geoMgr;
	AutoCompleteTextView autocompleteTextView;
	AutoAlphaImageButton sendButton;
	boolean startForResult = false;
	private ImageButton searchButton;
	public static final String INTENT_MARKERS_RECEIVED = "intent_received_markers";
	private LinkedList<Marker> receivedMarkers;
	private AlertDialog mGpsDialog = null;
	/**
	 * The text of the last picked dropdown entry, used so that the same text in the field starts
	 * no new lookup.
	 */
	protected String mCurrentInputSearch;
	AutoAddresCompleteAdapter autoCompleteAdapter;
	/**
	 * Handles all messages on the UI thread and returns true for every one. Search messages are
	 * debounced by callers that remove pending ones first.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_ADD_MARKER_ON_MY_LOCATION:
				// Only a screen opened for a result gets an automatic marker at the user's
				// position.
				if (startForResult) {
					LatLng pos = (LatLng) msg.obj;
					addNewMarkerAtPositionAndClearOld(pos);
				}
				break;
			case MSG_SEARCH_FOR_LOCATION:
				GeocoderTask t = new GeocoderTask(MapActivity.this);
				// obj is the field's Editable, so its text is read when the message runs, not when
				// it was posted.
				t.execute(msg.obj.toString());
				break;
			}
			return true;
		}
	});
	boolean disableDropdown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sRunning = true;
		setContentView(R.layout.map_activity);

		mContext = this;
		fm = getSupportFragmentManager();
		// The cast assumes the layout's map fragment is a SupportMapFragment; initMap runs only
		// after its onMapReady callback.
		mapFragment = fm.findFragmentById(R.id.map);
		((SupportMapFragment) mapFragment).getMapAsync(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gpsEnabled) {
			// The dialog is kept so onPause can cancel it.
			mGpsDialog = DialogProvider.getEnableGPSDialog(this).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onDestroy can run before the map is ready, so removeMapListeners checks each field for
		// null.
		removeMapListeners();
		sRunning = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initMap() {
		// On failure no view or listener is set up; areGoogleServicesOk shows an error dialog, and
		// cancelling it finishes the activity.
		if (areGoogleServicesOk()) {
			// Must come before extractDataFromBundle, because that creates mMarkers and
			// editTitleFragment, which later marker code uses.
			initUI();

			searchButton = (ImageButton) this.findViewById(R.id.map_acitivty_search_btn);

			getUserLocationBtn = (ImageButton) this.findViewById(R.id.map_activity_mymapLocationButton);
			autocompleteTextView = (AutoCompleteTextView) findViewById(R.id.map_activity_autocomplete_tv);
			autoCompleteAdapter = new AutoAddresCompleteAdapter(this, this, R.layout.map_auto_complete_row);
			autocompleteTextView.setAdapter(autoCompleteAdapter);
			// The widget shows suggestions on its own only from six characters. GeocoderTask also
			// calls showDropDown itself, so results can appear from three characters, the limit in
			// afterTextChanged.
			autocompleteTextView.setThreshold(6);
			sendButton = (AutoAlphaImageButton) this.findViewById(R.id.map_goButton);
			// Stays disabled until the first put into mMarkers enables it.
			sendButton.setEnabled(false);

			forceHideKeyboard();
			// Needs sendButton and mMap to be set, since it hides the button and places received
			// markers.
			extractDataFromBundle();
			setListeners();

			setMapListeners();
		}
	}

	final void forceHideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(autocompleteTextView.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-arms the one-shot location jump whatever the request and result codes are.
		setupOneShotLocationChangeListener();
	}

	final void setupOneShotLocationChangeListener() {
		// The listener clears itself after the first fix, so each call gives at most one camera
		// jump.
		mMap.setOnMyLocationChangeListener(this);
		mMap.setMyLocationEnabled(true);
	}

	private void extractDataFromBundle() {
		Bundle bundle = this.getIntent().getExtras();
		// The flag comes from the extra with the same key that the send button later uses for the
		// marker list.
		startForResult = getIntent().getExtras().getBoolean(INTENT_MARKERS_TO_SEND, false);
		// hides button if no result is waiting for this activity
		if (!startForResult) {
			sendButton.setVisibility(View.GONE);
		} else {
			// jump to the user position
			setupOneShotLocationChangeListener();
		}
		if (bundle.containsKey(INTENT_MARKERS_RECEIVED)) {
			List<VippieMark> marks = (List<VippieMark>) bundle.get(INTENT_MARKERS_RECEIVED);
			putMarkersOnMap(marks);
			if (bundle.containsKey(INTENT_RECEIVED_ZOOM)) {
				
				// The camera centers on the first received marker at the sender's zoom.
				float zoom = bundle.getFloat(INTENT_RECEIVED_ZOOM);
				Marker marker = receivedMarkers.get(0);
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
			}
		}
	}

	private void putMarkersOnMap(List<VippieMark> marks) {
		for (VippieMark mark : marks) {
			// A single space, not an empty title, is used when the mark has no text.
			String title = " ";
			if (!StringUtils.isNullOrEmpty(mark.getText().toString())) {
				title = mark.getText().toString();
			}
			Marker marker = mMap.addMarker(new MarkerOptions().title(title)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_purple)).position(mark.getLatLng()));
			// Fills the snippet asynchronously; until then the info window shows only the title.
			askForAddresForMarker(marker);
			if (receivedMarkers == null) {
				receivedMarkers = new LinkedList<Marker>();
			}
			receivedMarkers.add(marker);
		}

	}

	private void setListeners() {

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes any delayed lookup from typing so only this immediate one runs.
				mHandler.removeMessages(MSG_SEARCH_FOR_LOCATION);
				Message msg = mHandler.obtainMessage(MSG_SEARCH_FOR_LOCATION, autocompleteTextView.getText());
				mHandler.sendMessageDelayed(msg, 0);
				disableDropdown = false;
			}
		});

		getUserLocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forceHideKeyboard();
				setupOneShotLocationChangeListener();
			}
		});
		autocompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				forceHideKeyboard();
				Address address = autoCompleteAdapter.getAddres(position);
				// Stored so that the text the pick puts in the field matches in afterTextChanged
				// and starts no new lookup.
				mCurrentInputSearch = autoCompleteAdapter.getItem(position);
				final LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
				// Zooms to level 15 on the address. The marker is placed only when the animation
				// finishes, and a cancelled animation places none.
				CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
				autocompleteTextView.clearFocus();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {

					@Override
					public void onFinish() {
						addNewMarkerAtPositionAndClearOld(latLng);
					}

					@Override
					public void onCancel() {
					}
				});

				disableDropdown = true;
				autocompleteTextView.dismissDropDown();

			}
		});

		autocompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("xxx afterTextChanged");
				// Lookups start from three characters. Each edit removes the pending message and
				// posts a new one after 700 ms, so typing "Pari" then "Paris" within 700 ms
				// geocodes only "Paris".
				if (s.length() > 2 && !s.toString().equals(mCurrentInputSearch)) {

					mHandler.removeMessages(MSG_SEARCH_FOR_LOCATION);
					Message msg = mHandler.obtainMessage(MSG_SEARCH_FOR_LOCATION, s);
					mHandler.sendMessageDelayed(msg, 700);
					disableDropdown = false;
				} else {
					// Short or already-picked text empties ArrayAdapter's storage and closes the
					// list.
					autocompleteTextView.dismissDropDown();
					autoCompleteAdapter.clear();
				}
			}
		});

		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			// One layout is inflated once and reused for every marker's info window.
			final private FrameLayout window = (FrameLayout) getLayoutInflater().inflate(R.layout.map_marker, null);

			@Override
			public View getInfoWindow(Marker marker) {
				TextView titleText = (TextView) window.findViewById(R.id.map_title);
				TextView addressText = (TextView) window.findViewById(R.id.map_address);
				String title = marker.getTitle();
				if (title != null) {
					titleText.setText(title);
				}
				String address = marker.getSnippet();
				if (address != null) {
					addressText.setText(address);

				}

				return window;
			}

			@Override
			public View getInfoContents(Marker marker) {
				// Never used, because getInfoWindow always returns a view.
				return null;
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle b = new Bundle();
				LinkedList<VippieMark> markers = new LinkedList<VippieMark>();
				// Sends every key in mMarkers, converted to VippieMark, along with the current
				// zoom. extractDataFromBundle reads both back under the same keys.
				for (Marker marker : mMarkers.keySet()) {
					markers.add(new VippieMark(marker));
				}
				data.putExtra(INTENT_MARKERS_TO_SEND, markers);
				data.putExtra(INTENT_RECEIVED_ZOOM, mMap.getCameraPosition().zoom);
				setResult(Activity.RESULT_OK, data);
				Log.d("xxxA maps zoom on finish=" + mMap.getCameraPosition().zoom);
				finish();
			}
		});

	}

	private void initUI() {
		// Created before any marker exists; its put and remove change sendButton.
		mMarkers = new MarkerHashMap<Marker, Boolean>(this);
		geoMgr = VippieApplication.getFeaturesManager().getGeolocationManager();
		editTitleFragment = (EditMarkerTitleFragment) fm.findFragmentById(R.id.map_editTitle);
		FragmentTransaction t = fm.beginTransaction();
		// Makes the title editor fragment visible from the start.
		t.show(editTitleFragment);
		t.commit();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.mMap = map;
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		// initMap reads the received markers and sets the listeners, when Play services are there.
		initMap();
	}

	/**
	 * Drops a new marker from just above the top of the screen to latLng with a bounce, and
	 * disables map clicks while it falls.
	 */
	private Marker animateMarker(final LatLng latLng) {

		final Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.map_marker_orange)));
		askForAddresForMarker(marker);
		mMap.setOnMapClickListener(null);

		final long start = SystemClock.uptimeMillis();
		final Projection proj = mMap.getProjection();
		Point startPoint = proj.toScreenLocation(latLng);
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int deviceHeight = display.getHeight();
		// Duration scales with the target's screen height, at least 1500 ms. For example, with a
		// 1600 px display, y = 800 gives 1500 ms and y = 1200 gives 2250 ms.
		long duration = Math.round((double) startPoint.y / deviceHeight * 3000.0);
		if (duration < 1500) {
			duration = 1500;
		}
		// Moves the start point to y = -50, which is 50 px above the top edge, at the same x.
		startPoint.offset(0, -startPoint.y - 50);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new BounceInterpolator();
		marker.showInfoWindow();
		System.out.println("Start is " + start);
		final long animDuration = duration;
		final Marker animatedMarker = marker;
		final LatLng finishPoint = latLng;
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				// calculate animation fraction
				long elapsed = SystemClock.uptimeMillis() - start;
				// t is the bounced fraction of elapsed time. Latitude and longitude are blended
				// linearly between the start and the target.
				float t = interpolator.getInterpolation((float) elapsed / animDuration);
				double lng = t * finishPoint.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * finishPoint.latitude + (1 - t) * startLatLng.latitude;
				animatedMarker.setPosition(new LatLng(lat, lng));
				animatedMarker.setVisible(true);

				Log.d("Delay is = " + elapsed + " for t: " + t + "anim duration: " + animDuration);

				// Repeats about every 16 ms while t is at most 1.0; after that it restores this
				// activity as the map-click listener.
				if (t <= 1.0) {
					mHandler.postDelayed(this, 16);
				} else {
					mMap.setOnMapClickListener(MapActivity.this);
				}
			}

		});
		return marker;
	}

	private void setStartCameraOn(Location location) {
		if (location != null) {
			// Zoom 5 shows a wide region around the fix; a null location leaves the camera
			// unchanged.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 5.0f));
		}
	}

	private boolean areGoogleServicesOk() {
		boolean isSuccess = false;

		int isGoogleServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (isGoogleServicesAvailable == ConnectionResult.SUCCESS) {
			isSuccess = true;
		} else {
			Log.e("Is google play services available: " + isGoogleServicesAvailable);
			// Uses request code 1.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isGoogleServicesAvailable, this,
					1, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
			dialog.show();
		}
		return isSuccess;
	}

	final void askForAddresForMarker(Marker marker) {
		SetAddressToMarkerAsyncTask task = new SetAddressToMarkerAsyncTask(this);
		task.setMarker(marker);
		task.execute();
	}

	private void setMapListeners() {
		geoMgr.addListener(this);
		// Long-press placing, marker clicks and title editing are active only when the screen was
		// opened for a result.
		if (startForResult) {
			mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(final LatLng point) {
					handleSetMarkerToPoint(point);
				}
			});

			setupOneShotLocationChangeListener();

			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition position) {
				}
			});

			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					if (mMarkers == null) {
						Log.e("Marker shouldn't be null!");
						mMarkers = new MarkerHashMap<Marker, Boolean>(MapActivity.this);
					}
					// Flips the stored open state and makes this marker the one whose title is
					// edited.
					boolean wasInfoWindowVisiable = mMarkers.get(marker);
					Log.d("MapActivity: wasInfoWindowVisiable: " + wasInfoWindowVisiable);
					mMarkers.put(marker, !wasInfoWindowVisiable);
					editTitleFragment.setActiveMarker(marker);
					LatLng pos = marker.getPosition();
					// If the camera already targets the shifted point, the keyboard opens at once;
					// otherwise it opens after the camera move finishes.
					if (fixPositionToFitMarkerOnScreen(pos).equals(mMap.getCameraPosition().target)) {
						editTitleFragment.showKeyboardOnEditText();
					} else {
						mMap.animateCamera(CameraUpdateFactory.newLatLng(fixPositionToFitMarkerOnScreen(pos)), new GoogleMap.CancelableCallback() {

							@Override
							public void onFinish() {
								editTitleFragment.showKeyboardOnEditText();
							}

							@Override
							public void onCancel() {
							}
						});
					}
				}
			});

			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					editTitleFragment.setActiveMarker(marker);
					// Returning false keeps the map's default click handling, which opens the info
					// window, so the marker is recorded as open. A marker without an address is
					// looked up again.
					mMarkers.put(marker, true);
					if (StringUtils.isNullOrEmpty(marker.getSnippet())) {
						askForAddresForMarker(marker);
					}
					return false;
				}
			});
		}
	}

	public static boolean positionEquals(LatLng mid, LatLng pos) {
		// Two positions count as equal within 0.0000005 degrees of latitude and 0.0000002 of
		// longitude.
		return Math.abs(mid.latitude - pos.latitude) < 0.0000005 && Math.abs(mid.longitude - pos.longitude) < 0.0000002;
	}

	private static double round(double coor) {
		// Rounds to five decimals, for example 12.3456789 becomes 12.34568.
		double newCoor = Math.round(coor * 100000d) / 100000d;
		return newCoor;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mGpsDialog != null) {
			// Closes the GPS dialog so it does not outlive the paused screen.
			mGpsDialog.cancel();
		}
	}

	final LatLng fixPositionToFitMarkerOnScreen(LatLng pos) {
		Projection projection = mMap.getProjection();
		Point scrPos = projection.toScreenLocation(pos);
		// Moves the marker's screen point up by the margin dimension. Centering the camera there
		// leaves the marker that many pixels below the middle of the screen.
		scrPos.y -= getResources().getDimensionPixelSize(R.dimen.map_top_margin_for_marker_in_edit_mode);
		return projection.fromScreenLocation(scrPos);
	}

	private void removeMapListeners() {
		if (geoMgr != null) {
			geoMgr.removeListener(this);
		}
		if (mMap != null) {
			mMap.setOnMapLongClickListener(null);
			mMap.setOnMyLocationChangeListener(null);
			mMap.setOnMapClickListener(null);
			mMap.setOnInfoWindowClickListener(null);
		}
	}

	private void toggleFragmentShowHide(final Fragment fragment) {
		toggleFragmentShowHide(fragment, 2);
	}

	/**
	 * If parameter val is 0, then will hide fragment, if 1 - will show, if 2,
	 * will switch fragment from hided to shown, if is shown - then will hide
	 */
	public void toggleFragmentShowHide(final Fragment fragment, int val) {
		// Every call commits a transaction, even when nothing is shown or hidden.
		FragmentTransaction fade = fm.beginTransaction();
		fade.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		switch (val) {
		case 0:
			if (!fragment.isHidden()) {
				fade.hide(fragment);
			}
			break;
		case 1:
			if (fragment.isHidden()) {
				fade.show(fragment);
			}
			break;
		case 2:
			if (fragment.isHidden()) {
				fade.show(fragment);
			} else {
				fade.hide(fragment);
			}
		default:
			break;
		}
		fade.commit();
	}

	private Location getLastLocation() {

		// Uses GPS unless the network fix exists and is at least as new. For example, times of
		// 1000 for GPS and 1000 for network give the network fix. Both being null gives null.
		Location netLoc = geoMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gpsLoc = geoMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location loc = gpsLoc;
		if (netLoc != null) {
			if (gpsLoc == null) {
				loc = netLoc;
			} else if (gpsLoc.getTime() - netLoc.getTime() <= 0) {
				loc = netLoc;
			}

		}
		return loc;

	}

	@Override
	public void onLocationReceived(Location loc) {
		Log.d("xxxA Your location is=" + loc.toString());
	}

	@Override
	public void onMapClick(final LatLng point) {
		handleSetMarkerToPoint(point);
	}

	final void handleSetMarkerToPoint(final LatLng point) {
		// Closes all open info windows before the markers are replaced.
		for (Marker mark : mMarkers.keySet()) {
			if (mMarkers.get(mark)) {
				mMarkers.put(mark, false);
				mark.hideInfoWindow();
			}
		}
		addNewMarkerAtPositionAndClearOld(point);
	}

	final Marker addNewMarkerAtPositionAndClearOld(final LatLng point) {
		// The title is read before clear, so the text being edited carries over to the new marker.
		String title = editTitleFragment.getActiveText();
		// Removes every marker from the map and the map of markers, so at most one new marker
		// remains afterwards.
		mMap.clear();
		mMarkers.clear();
		Marker marker = noanimateMarker(point);
		marker.setTitle(title);
		// put enables the send button through MarkerHashMap.
		mMarkers.put(marker, true);
		Log.i("xxxM addNewMarker Marker window = " + marker.isInfoWindowShown());
		forceHideKeyboard();
		return marker;

	}

	private Marker noanimateMarker(final LatLng point) {
		Marker marker = mMap.addMarker(new MarkerOptions().position(point).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.map_marker_orange)));
		askForAddresForMarker(marker);
		marker.showInfoWindow();
		return marker;
	}

	final String getAddress(LatLng latLng) {
		// Runs on SetAddressToMarkerAsyncTask's background thread, because a Geocoder lookup
		// blocks.
		try {
			Geocoder geo = new Geocoder(mContext);
			List<Address> adresses = geo.getFromLocation(latLng.latitude, latLng.longitude, 1);
			if (adresses.size() > 0) {
				Address adres = adresses.get(0);
				StringBuilder sb = new StringBuilder();
				// Joins lines 0 to max with ", ". An address with no lines (max -1) gives "".
				for (int i = 0; i < adres.getMaxAddressLineIndex(); i++) {
					sb.append(adres.getAddressLine(i) + ", ");
				}
				if (adres.getMaxAddressLineIndex() >= 0) {
					sb.append(adres.getAddressLine(adres.getMaxAddressLineIndex()));
				}
				return sb.toString();
			}
		} catch (IOException e) {
			Log.w("Error in taking address from location", e);
		}
		return "";
	}

	@Override
	public void onMyLocationChange(Location location) {
		Log.d("xxxMap LocationChanged!");
		final LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
		// Animates to zoom 17 over 2000 ms. After it finishes and MSG_MY_LOCATION_DELAY has
		// passed, the handler may add a marker there.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 17), 2000, new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				Message msg = Message.obtain(mHandler, MSG_ADD_MARKER_ON_MY_LOCATION, pos);
				mHandler.sendMessageDelayed(msg, MSG_MY_LOCATION_DELAY);
			}

			@Override
			public void onCancel() {
			}
		});
		// Unregistering after the first fix is what makes the listener one-shot.
		mMap.setOnMyLocationChangeListener(null);
	}

	final void refreshMarkerInfoWindow(Marker marker) {
		// Hiding and showing again redraws the window with the new snippet. A closed window stays
		// closed.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			marker.showInfoWindow();
		} else {
			return;
		}
	}

	public void removeMarkerFromList(Marker selectedMarkerTemp) {
		// remove disables the send button when the map becomes empty. clear then removes every
		// marker from the map.
		mMarkers.remove(selectedMarkerTemp);
		mMap.clear();
	}

	public static boolean isRunning() {
		return sRunning;
	}

}

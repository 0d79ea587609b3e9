/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API v2), called members
 * only. The map is a plain view (a FrameLayout) that draws no tiles: markers are kept in memory,
 * the camera is a position and a zoom, taps on the view become map or marker clicks through the
 * Web Mercator projection, and "my location" comes from the LocationManager's last known fix.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Owner {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	/** Distance in pixels within which a tap hits a marker. */
	private static final int MARKER_HIT_RADIUS = 48;

	private final FrameLayout view;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2.0f);
	private boolean myLocationEnabled = false;
	private Marker infoWindowMarker;
	private View infoWindowView;

	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap(FrameLayout view) {
		this.view = view;
		final GestureDetector detector = new GestureDetector(view.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						onTap(new Point((int) e.getX(), (int) e.getY()));
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (onMapLongClickListener != null) {
							onMapLongClickListener.onMapLongClick(
									getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
						}
					}
				});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	final void onTap(Point point) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			// A hit is a square 48 pixels either way of the marker's point, whatever its icon; the
			// last added marker is tried first.
			if (Math.abs(p.x - point.x) <= MARKER_HIT_RADIUS && Math.abs(p.y - point.y) <= MARKER_HIT_RADIUS) {
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), null);
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(projection.fromScreenLocation(point));
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, 0, callback);
	}

	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		// The camera jumps at once and only onFinish comes, after durationMs; the library animates
		// and calls onCancel when a newer move or a touch stops it.
		moveCamera(update);
		if (callback != null) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			}, Math.max(0, durationMs));
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/** The markers now on the map. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		closeInfoWindow();
		markers.clear();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		deliverMyLocation();
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
		deliverMyLocation();
	}

	/**
	 * Only the last known fix is sent, once per call of the two setters; the library keeps sending
	 * fixes as they change.
	 */
	private void deliverMyLocation() {
		if (!myLocationEnabled || onMyLocationChangeListener == null) {
			return;
		}
		LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			location = null;
		}
		if (location == null) {
			return;
		}
		final Location fix = location;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (myLocationEnabled && onMyLocationChangeListener != null) {
					onMyLocationChangeListener.onMyLocationChange(fix);
				}
			}
		});
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	private void closeInfoWindow() {
		if (infoWindowView != null) {
			view.removeView(infoWindowView);
			infoWindowView = null;
		}
		if (infoWindowMarker != null) {
			infoWindowMarker.infoWindowClosed();
			infoWindowMarker = null;
		}
	}

	@Override
	public void onShowInfoWindow(final Marker marker) {
		if (infoWindowMarker != null && infoWindowMarker != marker) {
			closeInfoWindow();
		} else if (infoWindowView != null) {
			view.removeView(infoWindowView);
			infoWindowView = null;
		}
		infoWindowMarker = marker;
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		// With no adapter, or both calls giving null, nothing shows, where the library draws a
		// default title and snippet window; the view is added live at the frame's top left rather
		// than drawn above the marker.
		if (window != null) {
			if (window.getParent() instanceof ViewGroup) {
				((ViewGroup) window.getParent()).removeView(window);
			}
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onInfoWindowClickListener != null) {
						onInfoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
			view.addView(window);
			infoWindowView = window;
		}
	}

	@Override
	public void onHideInfoWindow(Marker marker) {
		if (infoWindowMarker == marker) {
			closeInfoWindow();
		}
	}

	@Override
	public void onRemove(Marker marker) {
		onHideInfoWindow(marker);
		markers.remove(marker);
	}
}

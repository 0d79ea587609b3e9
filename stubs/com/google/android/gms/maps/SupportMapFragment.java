/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps Android API v2), called members only.
 * The stand-in map is a plain view that keeps its markers in memory.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose view is the stand-in map (a plain FrameLayout). getMapAsync hands the map to
 * the callback on the main thread once the view exists.
 */
public class SupportMapFragment extends Fragment {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map view is an empty FrameLayout that draws no tiles and no markers, unlike the
		// library's map view.
		FrameLayout view = new FrameLayout(inflater.getContext());
		map = new GoogleMap(view);
		for (OnMapReadyCallback callback : pending) {
			deliver(callback);
		}
		pending.clear();
		return view;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (map == null) {
			pending.add(callback);
		} else {
			deliver(callback);
		}
	}

	private void deliver(final OnMapReadyCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}

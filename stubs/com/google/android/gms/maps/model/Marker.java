// Stand-in for the Google Maps Android API: Marker, a pin shown on a GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap mMap;
	private LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final boolean mDraggable;
	private final BitmapDescriptor mIcon;

	/** Made by GoogleMap.addMarker. */
	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mDraggable = options.mDraggable;
		mIcon = options.mIcon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/** Moved by a drag on the map. */
	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}

	// The stand-in's view of the marker, for tests.

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public boolean isDraggable() {
		return mDraggable;
	}
}

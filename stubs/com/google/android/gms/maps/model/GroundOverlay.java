// Stand-in for the Google Maps Android API: GroundOverlay, an image laid on the map, sized in meters.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
	private final LatLng mPosition;
	private final BitmapDescriptor mImage;
	private float mWidth;

	/** Made by GoogleMap.addGroundOverlay. */
	public GroundOverlay(GroundOverlayOptions options) {
		mPosition = options.mPosition;
		mImage = options.mImage;
		mWidth = options.mWidth;
	}

	public void setDimensions(float width, float height) {
		mWidth = width;
	}

	// The stand-in's view of the overlay, for tests.

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getImage() {
		return mImage;
	}

	public float getWidth() {
		return mWidth;
	}
}

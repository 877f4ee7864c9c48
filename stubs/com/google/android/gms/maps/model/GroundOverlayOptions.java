// Stand-in for the Google Maps Android API: GroundOverlayOptions, what a new ground overlay looks like.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
	BitmapDescriptor mImage;
	LatLng mPosition;
	/** Width in meters; the square areas here need no height. */
	float mWidth;

	// The stand-in draws nothing, so anchor and transparency are not kept.
	public GroundOverlayOptions anchor(float u, float v) {
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		mImage = image;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		return this;
	}

	public GroundOverlayOptions position(LatLng position, float width, float height) {
		mPosition = position;
		mWidth = width;
		return this;
	}
}

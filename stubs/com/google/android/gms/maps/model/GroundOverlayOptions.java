// Stand-in for the Google Maps Android API: GroundOverlayOptions, what a new ground overlay looks like.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
	BitmapDescriptor mImage;
	LatLng mPosition;
	/** Width and height in meters. */
	float mWidth;
	float mHeight;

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
		mHeight = height;
		return this;
	}
}

// Stand-in for the Google Maps Android API: GroundOverlayOptions, what a new ground overlay looks like.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
	float mAnchorU;
	float mAnchorV;
	BitmapDescriptor mImage;
	float mTransparency;
	LatLng mPosition;
	/** Width and height in meters. */
	float mWidth;
	float mHeight;

	public GroundOverlayOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		mImage = image;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		mTransparency = transparency;
		return this;
	}

	public GroundOverlayOptions position(LatLng position, float width, float height) {
		mPosition = position;
		mWidth = width;
		mHeight = height;
		return this;
	}
}

// Stand-in for the Google Maps Android API: LatLngBounds, the box spanned by some points.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	private LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/** Returns the smallest bounds holding these bounds and the point (no wrap at 180 degrees). */
	public LatLngBounds including(LatLng point) {
		return new LatLngBounds(
				new LatLng(Math.min(southwest.latitude, point.latitude),
						Math.min(southwest.longitude, point.longitude)),
				new LatLng(Math.max(northeast.latitude, point.latitude),
						Math.max(northeast.longitude, point.longitude)));
	}

	public static final class Builder {
		private LatLngBounds mBounds;

		public Builder include(LatLng point) {
			mBounds = mBounds == null ? new LatLngBounds(point, point) : mBounds.including(point);
			return this;
		}

		public LatLngBounds build() {
			return mBounds;
		}
	}
}

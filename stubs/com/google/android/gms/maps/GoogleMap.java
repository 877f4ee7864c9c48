// Stand-in for the Google Maps Android API: GoogleMap, keeping what the app puts on the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final Context mContext;
	private final FrameLayout mView;
	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private final ArrayList<GroundOverlay> mGroundOverlays = new ArrayList<GroundOverlay>();
	// The camera starts on the whole world.
	private LatLng mCameraTarget = new LatLng(0, 0);
	private float mCameraZoom = 2;
	private boolean mMyLocationEnabled;
	private OnMarkerDragListener mMarkerDragListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private View mInfoWindow;

	GoogleMap(Context context, FrameLayout view) {
		mContext = context;
		mView = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		load(marker.getIcon());
		mMarkers.add(marker);
		return marker;
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(options);
		load(overlay.getImage());
		mGroundOverlays.add(overlay);
		return overlay;
	}

	// Loads the image as a real map does, so a missing drawable fails here.
	private void load(BitmapDescriptor image) {
		mContext.getResources().getDrawable(image.getResourceId());
	}

	public void clear() {
		mMarkers.clear();
		mGroundOverlays.clear();
		mView.removeView(mInfoWindow);
		mInfoWindow = null;
	}

	public void animateCamera(CameraUpdate update) {
		mCameraTarget = update.mTarget;
		if (!Float.isNaN(update.mZoom)) {
			mCameraZoom = update.mZoom;
		}
	}

	// The stand-in draws no tiles, so the map type is not kept.
	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/** The device's last known fix (GPS, else network) while my-location is enabled, else null. */
	public Location getMyLocation() {
		if (!mMyLocationEnabled) {
			return null;
		}
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mMarkerDragListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/** Called by Marker.showInfoWindow: shows the marker's window in the map view, replacing any other. */
	public void showInfoWindow(Marker marker) {
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			TextView title = new TextView(mContext);
			title.setText(marker.getTitle());
			window = title;
		}
		mView.removeView(mInfoWindow);
		// The adapter may hand back the same view each time.
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		mView.addView(window);
		mInfoWindow = window;
	}

	// The stand-in's view of the map, for tests: what a person sees and does on it.

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public List<GroundOverlay> getGroundOverlays() {
		return mGroundOverlays;
	}

	public LatLng getCameraTarget() {
		return mCameraTarget;
	}

	public float getCameraZoom() {
		return mCameraZoom;
	}

	/** The info window shown now, or null. */
	public View getInfoWindow() {
		return mInfoWindow;
	}

	/** A tap on the marker's info window. */
	public void clickInfoWindow(Marker marker) {
		if (mInfoWindowClickListener != null) {
			mInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** A drag of a draggable marker that ends at the given position. */
	public void dragMarker(Marker marker, LatLng position) {
		if (!marker.isDraggable()) {
			return;
		}
		marker.setPosition(position);
		if (mMarkerDragListener != null) {
			mMarkerDragListener.onMarkerDragEnd(marker);
		}
	}
}

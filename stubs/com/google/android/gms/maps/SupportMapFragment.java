// Stand-in for the Google Maps Android API: SupportMapFragment, a support-v4 fragment holding the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	// Kept here because support-v4 wraps the view that getView() returns.
	private FrameLayout mMapView;
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map is drawn into a plain layout; info windows are added to it.
		mMapView = new FrameLayout(getActivity());
		return mMapView;
	}

	/** Returns this fragment's map, created on first call. */
	public GoogleMap getMap() {
		if (mMap == null) {
			mMap = new GoogleMap(getActivity(), mMapView);
		}
		return mMap;
	}
}

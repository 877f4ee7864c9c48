// Stand-in for the Google Maps Android API: LocationSource (only its listener interface).
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}

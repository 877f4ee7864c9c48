/*
 * Lets the user pick or confirm a point of interest on a map, then returns it to the launching
 * intent as a parcelable extra. In add mode, onCreate reads the selected POIs and any home or
 * office POIs from the intent. A background task then asks PoiOpenHelper for recommended POIs, and
 * updateMapView draws them as markers with radius circles. Tapping an info window, or editing a
 * passed POI, leads to showPOIDetails, which shows a POIDetailsFragment that calls back into
 * onOKClick, onCancelClick and updateRangeArea. mRecommendedPOIs, mMarkers and mGroundOverlays
 * stay index-aligned, and mNewAddPOIIndex marks the single user-added, draggable entry.
 */
package com.intel.awareness.plugin.poi;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.intel.awareness.plugin.poi.utils.LocationUtil;
import com.intel.awareness.plugin.poi.utils.POI;
import com.intel.awareness.plugin.poi.utils.PoiOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSelectorActivity extends FragmentActivity implements

GoogleMap.OnMarkerDragListener, LocationSource.OnLocationChangedListener,
		POIDetailsFragment.OnHeadlineSelectedListener {

	/**
	 * Argument key telling POIDetailsFragment whether the activity runs for a home or office
	 * scene.
	 */
	public static final String POISCENEMODE = "key poi scene mode";
	private static final String TAG = "PoiSelectorActivity";

	private GoogleMap mMap;
	private GroundOverlay mCurrentGroundOverlay;
	/**
	 * Running bounds of every marker drawn since the last clear; null until the first add*Marker
	 * call, then widened with including().
	 */
	private LatLngBounds mLocBounds;
	private POI mCurrentPOI;
	private TextView mAddPOI;
	private View mPoiDetailsView;
	private POIDetailsFragment mPoiDetailsFragment;
	private ActionBar mActionBar;
	private Context mContext;

	// POIs the scene has already selected, used to filter out duplicates
	private ArrayList<POI> mSelectedPOIs = new ArrayList<POI>();
	/**
	 * Recommended POIs plus any user-added one; entry i is drawn by mMarkers.get(i) and
	 * mGroundOverlays.get(i), because addMarker appends one of each per POI in list order.
	 */
	private final ArrayList<POI> mRecommendedPOIs = new ArrayList<POI>();
	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private final ArrayList<GroundOverlay> mGroundOverlays = new ArrayList<GroundOverlay>();
	private Intent mIntent = null;
	private GoogleMap.OnInfoWindowClickListener mInfoWindowClickListener;
	/**
	 * Position in mRecommendedPOIs of the POI added from the current location; stays -1 until the
	 * add button is tapped.
	 */
	private int mNewAddPOIIndex = -1;
	private int mCurrentPOIIndex = -1;
	private boolean mIsShowDetails = false;
	/**
	 * Four range levels parsed from string resources in initializeRanges.
	 */
	private final float[] mRanges = new float[4];
	private boolean mIsPOISceneMode = false;
	/**
	 * Nonzero scene type from the intent; it picks which POI set checkOverlapAndNotify compares
	 * against.
	 */
	private int mSceneType;
	private ArrayList<POI> mHomePOIs = new ArrayList<POI>();
	private ArrayList<POI> mOfficePOIs = new ArrayList<POI>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Relaxes the StrictMode policy so disk reads and writes on this thread are permitted
		// while the layout and map load.
		StrictMode.allowThreadDiskReads();
		StrictMode.allowThreadDiskWrites();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.poiselector);
		mContext = this;

		mActionBar = getActionBar();
		mAddPOI = (TextView) findViewById(R.id.add_new_poi);
		mPoiDetailsView = findViewById(R.id.poi_details);

		// Built before setUpMapIfNeeded because setUpMap registers this listener on the map.
		mInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// The marker's position in mMarkers picks the POI, which relies on mMarkers and
				// mRecommendedPOIs staying index-aligned. Home and office markers are never put in
				// mMarkers, so their windows lead nowhere.
				int index = mMarkers.indexOf(marker);
				if (index < 0) {
					return;
				}
				mCurrentPOIIndex = index;
				mCurrentPOI = mRecommendedPOIs.get(index);
				mAddPOI.setVisibility(View.GONE);
				mPoiDetailsView.setVisibility(View.VISIBLE);
				showPOIDetails(mCurrentPOI);

			}
		};

		setUpMapIfNeeded();

		mAddPOI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Location myLocation = null;
				if (mMap != null) {
					myLocation = mMap.getMyLocation();
				}

				// Without a map or a location fix the user only sees a toast and nothing is added.
				if (mMap == null || myLocation == null) {
					Toast.makeText(mContext, "Could not get your current location.", Toast.LENGTH_SHORT).show();

				}

				if (myLocation != null) {

					POI p = new POI();
					p.setLatitude(myLocation.getLatitude());
					p.setLongitude(myLocation.getLongitude());

					// have to add new POI first to recommendedPOIs
					mRecommendedPOIs.add(p);
					// addMarker compares the POI's list index with mNewAddPOIIndex, so the index
					// must be set before drawing for this marker to get the new-point icon and be
					// draggable.
					mNewAddPOIIndex = mRecommendedPOIs.indexOf(p);

					addMarker(p);
					mMap.animateCamera(CameraUpdateFactory.newLatLng(p
							.toLatLng()));

					// addMarker appended one marker, so this lookup finds the new marker only
					// while mMarkers holds one marker per earlier entry of mRecommendedPOIs, as
					// updateMapView leaves it.
					mMarkers.get(mNewAddPOIIndex).showInfoWindow();
					// Disabling the button limits the screen to one user-added POI, so
					// mNewAddPOIIndex is set at most once.
					v.setClickable(false);

					// using style as deprecated one
					((TextView) v).setTextAppearance(mContext,
							android.R.style.TextAppearance_Holo_Small);
					((TextView) v)
							.setText("Tap on the added pointer 3 sceonds, then move it to the place you want");

				}
			}
		});

		mIntent = getIntent();
		int requestCode = mIntent.getIntExtra("Request_Code", -1);
		if (requestCode == PoiPluginConfigureActivity.REQUEST_CODE_ADD) {
			// The selected list replaces the default empty one before setPOIforScene appends home
			// and office POIs to it.
			mSelectedPOIs = mIntent
					.getParcelableArrayListExtra("com.intel.awareness.plugin.POIselected");
			int scenePoiRequest = mIntent.getIntExtra("key_for_where", 0);
			// This runs before the task starts, so the query below also receives the home and
			// office POIs.
			setPOIforScene(scenePoiRequest);

			// recommendedPOIs
			PoiOpenHelper poiHelper = new PoiOpenHelper(mContext);
			GetRecommendedPOIsTask task = new GetRecommendedPOIsTask();
			// The database query runs off the main thread; onPostExecute draws the results.
			task.execute(poiHelper);

		} else if (requestCode == PoiPluginConfigureActivity.REQUEST_CODE_EDIT) {
			// Edit mode draws only the given POI and opens the details panel straight away; no
			// recommendations are loaded.
			mCurrentPOI = mIntent.getExtras().getParcelable(
					"com.intel.awareness.plugin.POIselected");

			int scenePoiRequest = mIntent.getIntExtra("key_for_where", 0);
			setPOIforScene(scenePoiRequest);

			mAddPOI.setVisibility(View.GONE);
			mPoiDetailsView.setVisibility(View.VISIBLE);
			showPOIDetails(mCurrentPOI);
		}
		initializeRanges();

	}

	/**
	 * A type of 0, the default when the intent lacks key_for_where, leaves scene mode off and
	 * skips everything. Otherwise home and office POIs arrive as JSON strings and are appended to
	 * mSelectedPOIs, so the recommendation query and the duplicate-name check in onOKClick both
	 * see them. Only the home and office values change the title.
	 */
	private void setPOIforScene(int type) {
		if (type != 0) {
			mIsPOISceneMode = true;
			mSceneType = type;
			String homePOIs = mIntent.getStringExtra("key_home_pois");
			Log.d(TAG, "get the Home POIs :  " + homePOIs);
			if (homePOIs != null) {
				mHomePOIs = getArrayListfromJSONArray(homePOIs);
				if (mHomePOIs != null) {
					mSelectedPOIs.addAll(mHomePOIs);
				}

			}

			String officePOIs = mIntent.getStringExtra("key_office_pois");
			Log.d(TAG, "get the Office POIs :  " + officePOIs);
			if (officePOIs != null) {
				mOfficePOIs = getArrayListfromJSONArray(officePOIs);
				if (mOfficePOIs != null) {
					mSelectedPOIs.addAll(mOfficePOIs);
				}
			}

			if (type == PoiPluginConfigureActivity.VALUE_FOR_HOME) {
				mActionBar.setTitle("Add POI identifier for Home");
			} else if (type == PoiPluginConfigureActivity.VALUE_FOR_OFFICE) {
				mActionBar.setTitle("Add POI identifier for Office");
			}

		}
	}

	/**
	 * Parses a JSON array of objects that each carry latitude, longitude, radius and name; for
	 * example [{"latitude":1.5,"longitude":2.5,"radius":100,"name":"A"}] yields one POI with
	 * radius 100. Null or empty input gives an empty list. A missing key throws JSONException,
	 * which is caught, so the list keeps the entries parsed before it.
	 */
	private ArrayList<POI> getArrayListfromJSONArray(String jsonstring) {
		ArrayList<POI> pois = new ArrayList<POI>();
		if(jsonstring==null||jsonstring.isEmpty()){
			return pois;
		}
		
		try {
			JSONArray jarray = new JSONArray(jsonstring);
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobj = jarray.getJSONObject(i);
				double lo = jobj.getDouble("longitude");
				double la = jobj.getDouble("latitude");
				double r = jobj.getDouble("radius");
				String name = jobj.getString("name");

				POI poi = new POI();
				poi.setLatitude(la);
				poi.setLongitude(lo);
				poi.setRadius((float) r);
				poi.setName(name);
				pois.add(poi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "Get the POIs" + pois.toString());
		return pois;
	}


	/**
	 * Redraws the list view of the map: recommended POIs through addMarker, which refills mMarkers
	 * and mGroundOverlays in list order, then the home and office markers.
	 */
	private void updateMapView() {
		// The camera bounds are rebuilt from the POIs drawn now, so a dragged marker's old place
		// drops out.
		mMap.clear();
		mLocBounds = null;
		mMarkers.clear();
		mGroundOverlays.clear();
		if (mRecommendedPOIs != null) {
			for (POI p : mRecommendedPOIs) {
				addMarker(p);
			}
		}
		
		//add home poi and office pois
		showHomePOIs();
		showOfficePOIs();
		
		// With two or more POIs of any kind the camera fits mLocBounds with 100 px padding. With
		// exactly one, it zooms to level 15 only if that one is recommended. For example, one home
		// POI and no recommendations gives a total of 1 and no recommended entry, so the camera
		// stays put.
		if (mLocBounds != null
				&& (mRecommendedPOIs.size() + mHomePOIs.size() + mOfficePOIs
						.size()) > 1) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mLocBounds,
					100));
		} else if (mLocBounds != null && mRecommendedPOIs.size() > 0) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mRecommendedPOIs.get(0)
					.toLatLng(), 15));
		}
		
	}

	private void showHomePOIs() {
		if (mHomePOIs != null) {
			for (POI p : mHomePOIs) {
				addHomeMarker(p);
				Log.d(TAG, "add the Home marker" + p.toReadableString());
			}
		}

	}

	private void showOfficePOIs() {
		if (mOfficePOIs != null) {
			for (POI p : mOfficePOIs) {
				addOfficeMarker(p);
				Log.d(TAG, "add the Office marker" + p.toReadableString());
			}
		}
	}

	/**
	 * Draws one recommended POI as a marker plus a translucent circle image. The marker's snippet
	 * carries the radius text, which POIInfoWindowAdapter needs to show its custom window. The
	 * circle is twice the radius wide and high, so a radius of 150 covers 300 by 300 meters. Only
	 * the entry at mNewAddPOIIndex gets the new-point icon and can be dragged.
	 */
	private void addMarker(POI poi) {
		int id;
		boolean dragable;
		if (mRecommendedPOIs.indexOf(poi) != mNewAddPOIIndex) {
			id = R.drawable.ic_point;
			dragable = false;
		} else {
			id = R.drawable.ic_point_new_add;
			dragable = true;
		}
		LatLng p = new LatLng(poi.getLatitude(), poi.getLongitude());
		Marker marker = mMap
				.addMarker(new MarkerOptions()
						.position(p)
						.title(poi.toReadableString())
						.snippet(String.valueOf(poi.getRadius()))
						.draggable(dragable)
						.icon(BitmapDescriptorFactory
								.fromResource(id)));
		// Appended in step with mRecommendedPOIs, which the info-window click handler and
		// onMarkerDragEnd depend on.
		mMarkers.add(marker);

		GroundOverlay groundOverlay = mMap.addGroundOverlay(new GroundOverlayOptions()
				.anchor(0.5f, 0.5f)
				.image(BitmapDescriptorFactory.fromResource(R.drawable.ic_area))
				.transparency(0.7f)
				.position(p, poi.getRadius() * 2, poi.getRadius() *  2));
		mGroundOverlays.add(groundOverlay);

		// mLocBounds starts as a single-point box and then widens to take in each new position.
		if (mLocBounds != null) {
			mLocBounds = mLocBounds.including(p);
		} else {
			mLocBounds = new LatLngBounds.Builder().include(
					new LatLng(poi.getLatitude(), poi.getLongitude())).build();

		}
	}

	/**
	 * Home markers get no snippet, so POIInfoWindowAdapter falls back to the default window. They
	 * are not stored in mMarkers or mGroundOverlays, but they still widen mLocBounds.
	 */
	private void addHomeMarker(POI poi) {
		int id = R.drawable.ic_pointer_home_normal;
		LatLng p = new LatLng(poi.getLatitude(), poi.getLongitude());
		mMap.addMarker(new MarkerOptions().position(p)
				.title(poi.toReadableString())
				.icon(BitmapDescriptorFactory.fromResource(id)));

		mMap.addGroundOverlay(new GroundOverlayOptions()
					.anchor(0.5f, 0.5f)
					.image(BitmapDescriptorFactory.fromResource(R.drawable.ic_area_home))
					.transparency(0.7f)
					.position(p, poi.getRadius() * 2, poi.getRadius() *  2));

		if (mLocBounds != null) {
			mLocBounds = mLocBounds.including(p);
		} else {
			mLocBounds = new LatLngBounds.Builder().include(
					new LatLng(poi.getLatitude(), poi.getLongitude())).build();

		}

	}

	/**
	 * Same steps as addHomeMarker, with the office images.
	 */
	private void addOfficeMarker(POI poi) {
		int id = R.drawable.ic_pointer_office_normal;

		LatLng p = new LatLng(poi.getLatitude(), poi.getLongitude());
		mMap.addMarker(new MarkerOptions().position(p)
				.title(poi.toReadableString())
				.icon(BitmapDescriptorFactory.fromResource(id)));

		mMap.addGroundOverlay(new GroundOverlayOptions()
				.anchor(0.5f, 0.5f)
				.image(BitmapDescriptorFactory.fromResource(R.drawable.ic_area_office))
				.transparency(0.7f)
				.position(p, poi.getRadius() * 2, poi.getRadius() *  2));

		if (mLocBounds != null) {
			mLocBounds = mLocBounds.including(p);
		} else {
			mLocBounds = new LatLngBounds.Builder().include(
					new LatLng(poi.getLatitude(), poi.getLongitude())).build();

		}

	}
	
	/**
	 * Switches the map to the details view. It clears every marker and draws only this POI and its
	 * circle. That circle is kept in mCurrentGroundOverlay so updateRangeArea can resize it. Home
	 * and office POIs are then redrawn around it.
	 */
	private void showPOIDetails(POI poi) {
		mMap.clear();
		mIsShowDetails = true;
		int id;
		boolean dragable;
		// Either test picks the plain, fixed icon. In edit mode mRecommendedPOIs is empty, so
		// indexOf gives -1, which equals the unset mNewAddPOIIndex of -1; the size check keeps
		// that POI from being drawn as a new one.
		if (mRecommendedPOIs.indexOf(poi) != mNewAddPOIIndex
				| mRecommendedPOIs.size() == 0) {
			id = R.drawable.ic_point;
			dragable = false;
		} else {
			id = R.drawable.ic_point_new_add;
			dragable = true;
		}

		LatLng p = poi.toLatLng();
		mMap.addMarker(new MarkerOptions().position(p)
				.title(poi.toReadableString()).draggable(dragable)
				.icon(BitmapDescriptorFactory.fromResource(id)));

		mCurrentGroundOverlay = mMap
				.addGroundOverlay(new GroundOverlayOptions()
						.anchor(0.5f, 0.5f)
						.image(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_area))
						.transparency(0.7f)
						.position(p, poi.getRadius() * 2, poi.getRadius()*2));

		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p, 15));

		//add home POIs and office POIs
		showHomePOIs();
		showOfficePOIs();
		
		// Only the first call creates and commits the fragment, handing it the POI and scene flag
		// through arguments; later calls redraw the map but keep the existing fragment.
		if (mPoiDetailsFragment == null) {
			mPoiDetailsFragment = new POIDetailsFragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Bundle args = new Bundle();
			args.putParcelable("com.intel.awareness.plugin.POIselected", poi);
			args.putBoolean(POISCENEMODE, mIsPOISceneMode);
			mPoiDetailsFragment.setArguments(args);

			ft.replace(R.id.poi_details, mPoiDetailsFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);

			ft.commit();
		}

		// With the info-window adapter and click listener cleared, taps on this view's markers no
		// longer open details again.
		mMap.setMyLocationEnabled(false);
		mMap.setInfoWindowAdapter(null);
		mMap.setOnInfoWindowClickListener(null);

	}

	/**
	 * When getMap yields null the map is not available yet; setup is skipped and mMap stays null,
	 * which the add button handler checks for.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_pois)).getMap();

			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		mMap.setMyLocationEnabled(true);
		// Each location from LocationUtil is forwarded to onLocationChanged, which recenters the
		// camera on it.
		new LocationUtil(this) {
			@Override
			public void onNewLocation(Location loc) {
				PoiSelectorActivity.this.onLocationChanged(loc);
			}
		}.enable();
		mMap.setInfoWindowAdapter(new POIInfoWindowAdapter());
		mMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
		mMap.setOnMarkerDragListener(this);

		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

	}

	/**
	 * One inflated view is reused for every marker's window and refilled on each call.
	 */
	private class POIInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mWindow;

		public POIInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(R.layout.info_window_poi,
					null);

		}

		/**
		 * Only consulted when getInfoWindow returns null; null here as well makes the map show its
		 * default window.
		 */
		@Override
		public View getInfoContents(Marker marker) {

			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			if (marker.getSnippet() == null) {
				// not the new add or normal recommend POI or the marker is
				// location pointer
				return null;
			}
			TextView name = (TextView) mWindow.findViewById(R.id.tv_poi_name);
			String s = marker.getTitle();
			if (s != null) {
				name.setText(s);
			}

			TextView range = (TextView) mWindow.findViewById(R.id.tv_range);
			// The snippet is the radius text set in addMarker, for example "150.0".
			range.setText(marker.getSnippet());

			return mWindow;
		}

	}

	// check POI position overlap, including the radius of both POIs
	private boolean checkOverlap(POI newpoi, ArrayList<POI> checkList) {
		for (POI p : checkList) {
			// CalculateLocationDistance appears only here, logged beside the haversine value for
			// comparison.
			Log.d(TAG,
					"Get the point distance: " + CalculateDistance(p, newpoi)
							+ "compare to:"
							+ CalculateLocationDistance(p, newpoi));
			// Two circles overlap when their centers are closer than the sum of their radii. For
			// example, centers 1113 m apart with radii 500 and 700 give 1113 < 1200, so true.
			// Circles whose distance equals the sum count as apart, and an empty list gives false.
			if (CalculateDistance(p, newpoi) < (p.getRadius() + newpoi
					.getRadius())) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Loads recommended POIs off the main thread and draws them back on the main thread.
	 */
	private class GetRecommendedPOIsTask extends
			AsyncTask<PoiOpenHelper, Void, List<POI>> {

		@Override
		protected List<POI> doInBackground(PoiOpenHelper... params) {

			PoiOpenHelper poiOpenHelper = params[0];
			Log.d(TAG, "Get recommendedPOIs" + poiOpenHelper.toString());

			List<POI> pois = null;
			// If connect fails the result stays null and onPostExecute only logs an error, leaving
			// the map without recommendations.
			if (poiOpenHelper.connect()) {
				pois = poiOpenHelper.getPoiList(mSelectedPOIs);
				poiOpenHelper.disconnect();
			}

			return pois;
		}

		@Override
		protected void onPostExecute(List<POI> result) {
			if (result == null) {
				Log.e(TAG, "Get RecommendedPOIs error");
			} else {
				// Results are appended rather than swapped in, so a POI added with the button
				// before the task finishes keeps its index.
				mRecommendedPOIs.addAll(result);
				if (mRecommendedPOIs.isEmpty()) {
					Log.e(TAG, "No RecommendedPOIs");
				}

				// updateMapView runs even when the list is empty, so home and office POIs are
				// still drawn.
				updateMapView();
			}
		}

	}

	/**
	 * Haversine great-circle distance in meters on a sphere of radius 6378100 m. For example, two
	 * points 0.01 degrees of latitude apart on one meridian give dLat of about 0.0001745 rad, a of
	 * about 7.6e-9 and c of about 0.0001745, so the distance is about 1113 m.
	 */
	private float CalculateDistance(POI p1, POI p2) {
		int Radius = 6378100;// radius of earth in meters
		double lat1 = p1.getLatitude();
		double lat2 = p2.getLatitude();
		double lon1 = p1.getLongitude();
		double lon2 = p2.getLongitude();
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.asin(Math.sqrt(a));
		return (float) (Radius * c);
	}

	private float CalculateLocationDistance(POI p1, POI p2) {
		Location from = new Location("from");
		from.setLatitude(p1.getLatitude());
		from.setLongitude(p1.getLongitude());

		Location to = new Location("to");
		to.setLatitude(p2.getLatitude());
		to.setLongitude(p2.getLongitude());

		return from.distanceTo(to);
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	// inherit method of GoogleMap.OnMarkerDragListener
	@Override
	public void onMarkerDragEnd(Marker marker) {
		Log.d(TAG, "Marker draged to new position" + marker.toString());
		// Only the user-added marker is ever draggable, since addMarker and showPOIDetails set
		// draggable just for mNewAddPOIIndex. So the entry at that index is replaced by a new POI
		// at the drop point, which keeps the list order the markers mirror.
		mRecommendedPOIs.remove(mNewAddPOIIndex);
		POI newPOI = new POI();
		newPOI.setLatitude(marker.getPosition().latitude);
		newPOI.setLongitude(marker.getPosition().longitude);
		mRecommendedPOIs.add(mNewAddPOIIndex, newPOI);
		mCurrentPOI = newPOI;
		updateMapView();
		mMap.animateCamera(CameraUpdateFactory.newLatLng(newPOI.toLatLng()));
		// The redraw recreated every marker, so the new one is fetched from mMarkers by the same
		// index to reopen its info window.
		mMarkers.get(mNewAddPOIIndex).showInfoWindow();

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	// inherit method of LocationSource.OnLocationChangedListener
	@Override
	public void onLocationChanged(Location location) {
		// Every update moves the camera to the fix at zoom level 15, whichever view is showing.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				location.getLatitude(), location.getLongitude()), 15));

	}

	// inherit method of POIDetailsFragment.OnHeadlineSelectedListener
	@Override
	public void onOKClick() {

		// The overlap check reads the radius chosen in the details panel. Because of short-circuit
		// evaluation, the name check only runs when there is no overlap.
		mCurrentPOI.setRadius(mPoiDetailsFragment.getPOIRadius());
		// Each check shows its own toast and returns early, so the activity stays open for the
		// user to adjust.
		if (checkOverlapAndNotify() || checkSameNameAndNotify(mPoiDetailsFragment
				.getPOIName())) {
			return;

		} else {
			// Name, radius and mask from the panel are written into mCurrentPOI, which replaces
			// any earlier extra under the same key in the launching intent; that intent goes back
			// as the RESULT_OK data.
			POI p = mCurrentPOI;
			p.setName(mPoiDetailsFragment.getPOIName());
			p.setRadius(mPoiDetailsFragment.getPOIRadius());
			p.setMask(mPoiDetailsFragment.getPOIMask());
			mIntent.removeExtra("com.intel.awareness.plugin.POIselected");

			Log.d(TAG, "selected the POI ------" + p.toString());

			mIntent.putExtra("com.intel.awareness.plugin.POIselected", p);
			setResult(RESULT_OK, mIntent);
			finish();
			
		}
	}

	@Override
	public void onCancelClick() {
		onBackPressed();

	}

	@Override
	public void updateRangeArea(float f) {
		if (mCurrentGroundOverlay != null) {
			mCurrentGroundOverlay.setDimensions(f * 2, f*2);
		}
	}

	/**
	 * Each range string loses its last character before parsing, so a value such as "200m" gives
	 * 200.0. A string that is not a number before that character makes Float.valueOf throw
	 * NumberFormatException, and an empty string makes substring throw.
	 */
	private void initializeRanges() {

		Resources r = getResources();

		String s = r.getString(R.string.range_level_1);
		mRanges[0] = Float.valueOf(s.substring(0, s.length() - 1));
		s = r.getString(R.string.range_level_2);
		mRanges[1] = Float.valueOf(s.substring(0, s.length() - 1));
		s = r.getString(R.string.range_level_3);
		mRanges[2] = Float.valueOf(s.substring(0, s.length() - 1));
		s = r.getString(R.string.range_level_4);
		mRanges[3] = Float.valueOf(s.substring(0, s.length() - 1));

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mRanges.length; i++) {
			sb.append(mRanges[i]).append(" ");
		}
		Log.d(TAG, sb.toString());

	}

	private boolean checkOverlapAndNotify() {
		// A Home scene is checked against office POIs, and an Office scene the reverse.
		// Other types skip the check. mCurrentPOI is the POI being confirmed, in add and edit mode.
		switch (mSceneType) {
		case PoiPluginConfigureActivity.VALUE_FOR_HOME:
			if (checkOverlap(mCurrentPOI, mOfficePOIs)) {
				Toast.makeText(
						mContext,
						"You POI overlap with the selected Office POIs, please adjust the position.",
						Toast.LENGTH_LONG).show();
				return true;
			}
			break;
		case PoiPluginConfigureActivity.VALUE_FOR_OFFICE:
			if (checkOverlap(mCurrentPOI, mHomePOIs)) {
				Toast.makeText(
						mContext,
						"You POI overlap with the selected Home POIs, please adjust the position.",
						Toast.LENGTH_LONG).show();
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Compares names exactly and case-sensitively against mSelectedPOIs, which in scene mode also
	 * holds the home and office POIs; the first match shows a toast and returns true.
	 */
	private boolean checkSameNameAndNotify(String newName) {
		for (POI p : mSelectedPOIs) {
			if (p.getName().equals(newName)) {
				Toast.makeText(mContext,
						"You POI name is same with previous, please adjust the name", Toast.LENGTH_LONG)
						.show();
				return true;
			}
		}
		return false;
	}
}

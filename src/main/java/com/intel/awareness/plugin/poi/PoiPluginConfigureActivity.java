/*
 * Lets the user build a list of points of interest, each with a name, location and radius, shows
 * it as a list and as map markers with radius overlays, and returns it as a JSON array string in
 * the same intent that started the activity. The starting list comes from the
 * "iplugin-param-extra" extra, or, when KEY_FOR_WHERE is nonzero, from the home or office JSON
 * extra in scene mode. Adding and editing go through PoiSelectorActivity with
 * startActivityForResult, and onActivityResult, deletePOI and the context menu keep the list, the
 * adapter, the stored scene string and the map in step. mSelectedPOIs is what every map redraw and
 * the final result are built from.
 */
package com.intel.awareness.plugin.poi;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.intel.awareness.plugin.poi.utils.POI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiPluginConfigureActivity extends  FragmentActivity {
    private static final String TAG = "PoiPluginConfigureActivity";

    /** The Item VALUE for different Scene request */
    public static final int VALUE_FOR_HOME = 4;
    public static final int VALUE_FOR_OFFICE = 5;
    /**
     * Holds the scene type: 0, the default when absent, means plain POI mode, and any nonzero
     * value turns scene mode on; only 4 and 5 load a stored list.
     */
    public static final String KEY_FOR_WHERE = "key_for_where";
    public static final String KEY_HOME_POIS = "key_home_pois";
    public static final String KEY_OFFCIE_POIS = "key_office_pois";

    public static final String POI_SELECTED = "com.intel.awareness.plugin.POIselected";
    /**
     * Bundle key under which mEditIndex survives recreation while the selector activity is open
     * for an edit.
     */
    public static final String POI_SELECTED_INDEX = "POI selected Index";

    private final int mRQSGooglePlayServices = 1;
    /**
     * The working list; the adapter is kept as a parallel copy, so every change here must also be
     * made there.
     */
    private final ArrayList<POI> mSelectedPOIs = new ArrayList<POI>();
    /**
     * Position in mSelectedPOIs of the POI being edited; -1 until editPOI sets it, and read back
     * when the edit result arrives.
     */
    private int mEditIndex = -1;

    /**
     * Running bounds of all drawn POIs; null while none has been drawn, and reset by updateMapView
     * before each redraw.
     */
    private LatLngBounds mlocBounds;
    private GoogleMap mMap;
    private ListView mPOIList;

    public static final int REQUEST_CODE_ADD = 907;
    public static final int REQUEST_CODE_EDIT = 908;

    private Button mAddPOI;
    private TextView mAdd;
    private ArrayAdapter<POI> mArrayAdapter;
    private Intent mIntent;
    private Context mContext;
    private ActionBar mActionBar;

    /**
     * Scene mode lets the user confirm an empty list and makes add requests carry the home and
     * office lists to the selector.
     */
    private boolean mIsPOISceneMode = false;
    private int mSceneType = 0;
    private String mHomePOIs;
    private String mOfficePOIs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // Both calls loosen the thread's StrictMode policy and drop the returned old policy, so
        // disk access on the UI thread stays permitted from here on.
        StrictMode.allowThreadDiskReads();
        StrictMode.allowThreadDiskWrites();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_plugin);

        mContext = this;
        mIntent = getIntent();
        mActionBar = this.getActionBar();
        // mMap stays null when the map is unavailable; every map call below is guarded, either
        // directly or through updateMapView.
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        mAddPOI = (Button) findViewById(R.id.tv_add_poi);
        // Without a map the add button gets no listener, so POIs can only come from the incoming
        // extras.
        if (mMap != null) {
            mAddPOI.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), PoiSelectorActivity.class);
                    intent.putExtra("Request_Code", REQUEST_CODE_ADD);
                    // The selector gets the current list; in scene mode it also gets both stored
                    // scene strings, which onActivityResult and deletePOI keep current.
                    intent.putParcelableArrayListExtra(POI_SELECTED, mSelectedPOIs);
                    if (mIsPOISceneMode) {
                        intent.putExtra(KEY_FOR_WHERE, mSceneType);
                        intent.putExtra(KEY_HOME_POIS, mHomePOIs);
                        intent.putExtra(KEY_OFFCIE_POIS, mOfficePOIs);
                    }
                    startActivityForResult(intent, REQUEST_CODE_ADD);
                }
            });
        } else {
            Toast.makeText(mContext, "Please make sure Google Play Service is available.",
                    Toast.LENGTH_LONG).show();
        }

        mPOIList = (ListView) findViewById(R.id.list_selectedpois);

        // JSON array of POI objects; the same extra key carries the result back at confirmation.
        String param = this.mIntent.getStringExtra("iplugin-param-extra");
        loadParam(param);

        mArrayAdapter = new ArrayAdapter<POI>(mContext, R.layout.lisitem_pois, R.id.poi_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row view is built by ArrayAdapter and then both text fields are overwritten,
                // e.g. a POI with radius 150.0 shows "in 150.0 meters range".
                View view = super.getView(position, convertView, null);
                TextView poiName = (TextView) view.findViewById(R.id.poi_name);
                String name = getItem(position).getName();
                poiName.setText(name);

                TextView poiRange = (TextView) view.findViewById(R.id.poi_range);
                String range = "in " + getItem(position).getRadius() + " meters range";
                poiRange.setText(range);
                return view;
            }
        };
        // The adapter gets its own copy of the loaded POIs; it does not read mSelectedPOIs
        // directly.
        mArrayAdapter.addAll(mSelectedPOIs);

        mPOIList.setAdapter(mArrayAdapter);
        mPOIList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only pans the camera to that POI; the zoom level is kept.
                POI poi = (POI) parent.getItemAtPosition(position);
                LatLng loc = new LatLng(poi.getLatitude(), poi.getLongitude());
                updateCurrentLocation(loc);
            }
        });

        mAdd = (TextView) findViewById(R.id.add_state_condition);
        mAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Outside scene mode at least one POI is required; in scene mode an empty list is
                // returned as "[]".
                if (mSelectedPOIs.isEmpty() && (!mIsPOISceneMode)) {
                    Toast.makeText(mContext, "You should select at least one poi.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The original intent is sent back with its param extra replaced; if
                        // serialising fails the activity simply stays open.
                        mIntent.putExtra("iplugin-param-extra", getPois());
                        setResult(Activity.RESULT_OK, mIntent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        final TextView cancel = (TextView) findViewById(R.id.cancel_state_condition);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after the adapter, mAdd and mActionBar are set, since it uses all three, and
        // before updateMapView so the map shows the scene's list.
        int scenePoiRequest = this.mIntent.getIntExtra(KEY_FOR_WHERE, 0);
        setPOIforScene(scenePoiRequest);

        updateMapView();
        this.registerForContextMenu(mPOIList);
    }

    /**
     * Rebuilds mSelectedPOIs from a JSON array whose objects need longitude, latitude, radius,
     * name and mask. A null or empty string leaves the list untouched; a missing key or bad entry
     * ends the loop, keeping the POIs read before it.
     */
    private void loadParam(String param) {
        Log.d(TAG, "Start to load the param");
        if (null == param || param.isEmpty()) return;
        mSelectedPOIs.clear();
        try {
            JSONArray jarray = new JSONArray(param);
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                double lo = jobj.getDouble("longitude");
                double la = jobj.getDouble("latitude");
                // Radius is read as a double and narrowed to float for POI.
                double r = jobj.getDouble("radius");
                String name = jobj.getString("name");
                int mask = jobj.getInt("mask");

                POI poi = new POI();
                poi.setLatitude(la);
                poi.setLongitude(lo);
                poi.setRadius((float) r);
                poi.setName(name);
                poi.setMask(mask);
                Log.d(TAG, "get the POI" + poi.toReadableString());
                mSelectedPOIs.add(poi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
 
    /**
     * Same parsing as loadParam but without the mask key, so each POI keeps whatever mask a new
     * POI starts with.
     */
    private void loadParamfromScene(String param) {
        Log.d(TAG, "Start to load the param");
        if (null == param || param.isEmpty()) return;
        mSelectedPOIs.clear();
        try {
            JSONArray jarray = new JSONArray(param);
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
                Log.d(TAG, "get the POI" + poi.toReadableString());
                mSelectedPOIs.add(poi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPOIforScene(int type) {
        // A nonzero value other than 4 or 5 still enters scene mode but loads nothing and leaves
        // the title as it is, so the list from loadParam stays.
        if (0 != type){
            mIsPOISceneMode = true;
            mSceneType = type;
            mHomePOIs = mIntent.getStringExtra(PoiPluginConfigureActivity.KEY_HOME_POIS);
            Log.d(TAG, "get the Home POIs :  " + mHomePOIs);
            mOfficePOIs = mIntent.getStringExtra(PoiPluginConfigureActivity.KEY_OFFCIE_POIS);
            Log.d(TAG, "get the Office POIs :  " + mOfficePOIs);

            if (type == VALUE_FOR_HOME){
                mActionBar.setTitle("POI identifier for Home");
                if (null != mHomePOIs){
                    loadParamfromScene(mHomePOIs);
                }
            }else if (type == VALUE_FOR_OFFICE){
                mActionBar.setTitle("POI identifier for Office");
                if (null != mOfficePOIs){
                    loadParamfromScene(mOfficePOIs);
                }
            }

            // In scene mode the confirm control reads "OK".
            mAdd.setText("OK");
            // The adapter already holds what loadParam loaded; it now shows the scene's list alone.
            mArrayAdapter.clear();
            mArrayAdapter.addAll(mSelectedPOIs);
            mPOIList.invalidate();
        }
    }

    /**
     * Moves the camera centre to loc without changing zoom; does nothing when no map exists.
     */
    private void updateCurrentLocation(LatLng loc) {
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(loc));
        }
    }

    private void updateMapView() {
        if (mMap != null) {
            // Markers, overlays and bounds are redrawn from mSelectedPOIs after every change.
            mMap.clear();
            // Cleared so addMarker starts a fresh bounds with the first POI instead of widening
            // stale bounds.
            mlocBounds = null;
            for (POI poi : mSelectedPOIs) {
                addMarker(poi);
            }
            // The camera move waits for the map view's next layout, because a bounds-based camera
            // update needs the map's size. The listener removes itself, so it fires once per call.
            final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                // Translates a LatLngBounds to an adjusted LatLngBounds that
                                // includes a specific unit of padding at each side.
                                if (mlocBounds != null && mSelectedPOIs.size() > 1) {
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                            mlocBounds, 100));
                                } else if (mlocBounds != null && mSelectedPOIs.size() > 0) {
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                            mSelectedPOIs.get(0).toLatLng(), 15));
                                }
                            }
                        });
            }
        }
    }
 
    /**
     * Draws one POI and widens mlocBounds. Icons depend on mSceneType: home and office scenes get
     * their own pointer and area images, all other values the generic ones.
     */
    private void addMarker(POI poi) {
        int pointId;
        int circleId;
        if (mSceneType == VALUE_FOR_HOME){
            pointId = R.drawable.ic_pointer_home_normal;
            circleId = R.drawable.ic_area_home;
        }else if (mSceneType == VALUE_FOR_OFFICE){
            pointId = R.drawable.ic_pointer_office_normal;
            circleId = R.drawable.ic_area_office;
        }else {
            pointId = R.drawable.ic_point;
            circleId = R.drawable.ic_area;
        }
        
        LatLng loc = new LatLng(poi.getLatitude(), poi.getLongitude());
        mMap.addMarker(new MarkerOptions()
                .position(loc)
                .title(poi.getName())
                .icon(BitmapDescriptorFactory.fromResource(pointId)));
        // The overlay is centred on the POI and sized to the circle's diameter in metres, e.g.
        // radius 200 gives a 400 by 400 metre image at 70 percent transparency.
        mMap.addGroundOverlay(new GroundOverlayOptions().anchor(0.5f, 0.5f)
                .image(BitmapDescriptorFactory.fromResource(circleId))
                .transparency(0.7f).position(loc, poi.getRadius() * 2, poi.getRadius() * 2));
        // The first POI starts the bounds as a single point; each later one widens them, so after
        // three POIs they enclose all three.
        if (mlocBounds != null) {
            mlocBounds = mlocBounds.including(loc);
        } else {
            mlocBounds = new LatLngBounds.Builder().include(poi.toLatLng()).build();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        finish();
        super.onBackPressed();
    }

    /**
     * Serialises the current list in order, one toJsonObject result per POI; an empty list yields
     * "[]".
     */
    private String getPois() throws JSONException{
        JSONArray jarray = new JSONArray();
        for (POI poi : mSelectedPOIs) {
            jarray.put(poi.toJsonObject());
        }
        return jarray.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An added POI goes to the end of both the list and the adapter; in a home or office scene
        // the matching stored string is rebuilt so the next add request sends the updated list.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ADD) {
            POI selectedPOI = data.getExtras().getParcelable(
                    PoiPluginConfigureActivity.POI_SELECTED);
            Log.d(TAG, "get the POI ---" + selectedPOI.toString());
            mSelectedPOIs.add(selectedPOI);
            mArrayAdapter.add(selectedPOI);
            if (mSceneType == VALUE_FOR_HOME){
                try {
                    mHomePOIs=getPois();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mSceneType == VALUE_FOR_OFFICE){
                try {
                    mOfficePOIs=getPois();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mPOIList.invalidateViews();
            updateMapView();
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT) {
            POI selectedPOI = data.getExtras().getParcelable(
                    PoiPluginConfigureActivity.POI_SELECTED);
            // Remove then insert at mEditIndex replaces the edited POI in place, keeping every
            // other POI's position.
            mSelectedPOIs.remove(mEditIndex);
            mSelectedPOIs.add(mEditIndex, selectedPOI);
            try {
                if (mSceneType == VALUE_FOR_HOME){
                    mHomePOIs=getPois();
                } else if (mSceneType == VALUE_FOR_OFFICE){
                    mOfficePOIs=getPois();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is rebuilt from the list because it holds its own entries, which the
            // in-place replacement did not touch.
            mArrayAdapter.clear();
            mArrayAdapter.addAll(mSelectedPOIs);
            mPOIList.invalidateViews();
            updateMapView();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.poi_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // ArrayAdapter reports an item's position as its id, so info.id is the row's index in
        // mSelectedPOIs.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.item_edit:
                editPOI(info.id);
                break;
            case R.id.item_delete:
                deletePOI(info.id);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private void editPOI(long id) {
        mEditIndex = (int) id;
        Intent intent = new Intent(getApplicationContext(), PoiSelectorActivity.class);
        intent.putExtra("Request_Code", REQUEST_CODE_EDIT);
        intent.putExtra(KEY_FOR_WHERE, mSceneType);
        intent.putExtra(PoiPluginConfigureActivity.POI_SELECTED, mSelectedPOIs.get(mEditIndex));
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    private void deletePOI(long id) {
        // The adapter entry is removed by object before the list entry by index, while the index
        // still points to that POI.
        mArrayAdapter.remove(mSelectedPOIs.get((int) id));
        mSelectedPOIs.remove((int) id);
        // Only a home or office scene keeps a stored string to refresh; plain mode relies on
        // getPois at confirmation.
        if (mSceneType == VALUE_FOR_HOME){
            try {
                mHomePOIs=getPois();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (mSceneType == VALUE_FOR_OFFICE){
            try {
                mOfficePOIs=getPois();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mPOIList.invalidateViews();
        updateMapView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            // The action bar's up button behaves like the back key.
            case android.R.id.home :
                onBackPressed();
                break;
            case R.id.menu_helper:
                // Opens the help screen with the plugin's name, type and help text from resources.
                Intent intent = new Intent(this, PluginHelperActivity.class);
                intent.putExtra("Plugin Name",
                        getResources().getString(R.string.plugin_poi));
                intent.putExtra("Plugin Type",
                        getResources().getString(R.string.type_Condition));
                intent.putExtra("Plugin Description",
                        getResources().getString(R.string.plugin_poi_for_help));
                startActivity(intent);
                break;
        }
        // Each item falls through to the superclass, whose result is returned even for handled
        // items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(POI_SELECTED_INDEX, mEditIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the edit position saved above, so an edit result arriving after recreation
        // replaces the right POI.
        mEditIndex = savedInstanceState.getInt(POI_SELECTED_INDEX);
        super.onRestoreInstanceState(savedInstanceState);
    }
}

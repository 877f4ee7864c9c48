/*
 * Drives the configure screen and the POI selector as the host app and a user would. Each test
 * gets a fresh framework from setUp, may seed it with location history, then starts the screen
 * with the host's POI JSON in "iplugin-param-extra". The selector is built by openSelector from
 * the intent the screen recorded, and returnResult feeds its result back through receiveResult, so
 * openSelector must run before returnResult.
 */
package com.intel.awareness.plugin.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.intel.awareness.plugin.poi.utils.POI;

import contextframework.ContextFrameworkService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the configure screen and the selector, driven as a person and the host would. */
@RunWith(RobolectricTestRunner.class)
public class PoiPluginTest {

	/**
	 * HOME and WORK lack their closing brace so each use can append a mask or just close the
	 * object; TWO_POIS gives Home mask 1 (entering) and Work mask 3 (entering and leaving).
	 */
	private static final String HOME = "{\"name\":\"Home\",\"latitude\":41.3851,\"longitude\":2.1734,\"radius\":200";
	private static final String WORK = "{\"name\":\"Work\",\"latitude\":41.4,\"longitude\":2.19,\"radius\":100";
	private static final String TWO_POIS = "[" + HOME + ",\"mask\":1}," + WORK + ",\"mask\":3}]";

	private ContextFrameworkService mFramework;

	@Before
	public void setUp() throws Exception {
		// This has to run before any activity starts: it resets DbOpenHelper's kept instance,
		// makes the framework bindable and routes AsyncTasks onto a thread Device.awaitTask can
		// wait for.
		mFramework = Device.installContextFramework();
	}

	private static PoiPluginConfigureActivity start(String pois) {
		// A null pois string still puts the extra, with a null value; callers cast null to String
		// to pick this overload.
		return start(new Intent().putExtra("iplugin-param-extra", pois));
	}

	private static PoiPluginConfigureActivity start(Intent host) {
		host.setClass(RuntimeEnvironment.getApplication(), PoiPluginConfigureActivity.class);
		return Robolectric.buildActivity(PoiPluginConfigureActivity.class, host).setup().get();
	}

	private Intent mRequest;

	/** Starts the selector the screen asked for, as Android would. */
	private PoiSelectorActivity openSelector(PoiPluginConfigureActivity screen) {
		// Using the recorded request keeps the extras the screen put in it, such as the POI being
		// edited.
		mRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
		PoiSelectorActivity selector = Robolectric.buildActivity(PoiSelectorActivity.class, mRequest)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return selector;
	}

	/** Taps the add button and waits for the selector's recommendations. */
	private PoiSelectorActivity add(PoiPluginConfigureActivity screen) throws InterruptedException {
		screen.findViewById(R.id.tv_add_poi).performClick();
		PoiSelectorActivity selector = openSelector(screen);
		// awaitTask returns once the AsyncTask's thread has ended and the main looper has been
		// idled; after 200 rounds of 50 ms, about ten seconds, it fails the test instead.
		Device.awaitTask();
		return selector;
	}

	/** Hands the selector's result back to the screen, as Android would. */
	private void returnResult(PoiPluginConfigureActivity screen, PoiSelectorActivity selector) {
		shadowOf(screen).receiveResult(mRequest, shadowOf(selector).getResultCode(),
				shadowOf(selector).getResultIntent());
	}

	private static void confirmDetails(PoiSelectorActivity selector, String name) {
		// The details fragment appears after an info window click, so the looper is idled first
		// for et_poi_name and btn_ok to be found.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) selector.findViewById(R.id.et_poi_name)).setText(name);
		// The selector then either finishes with RESULT_OK or shows a toast and stays open.
		selector.findViewById(R.id.btn_ok).performClick();
	}

	private static String row(PoiPluginConfigureActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.list_selectedpois);
		// A null convertView makes the adapter build a new row; the two texts join as, for
		// example, "Work / in 100.0 meters range".
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.poi_name)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.poi_range)).getText();
	}

	private static int rows(PoiPluginConfigureActivity screen) {
		return ((ListView) screen.findViewById(R.id.list_selectedpois)).getAdapter().getCount();
	}

	private static MenuItem contextItem(int id, final int position) {
		// Supplies the menu info a long press on a list row would give; the row view is null and
		// the id equals the position.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	private static POI resultPoi(PoiSelectorActivity selector) {
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		return shadowOf(selector).getResultIntent().getParcelableExtra(PoiPluginConfigureActivity.POI_SELECTED);
	}

	@Test
	public void configureShowsPoisAndReturnsThem() throws Exception {
		PoiPluginConfigureActivity screen = start(TWO_POIS);
		assertEquals(2, rows(screen));
		// Row 1 is Work, the second entry of TWO_POIS: the list keeps the order of the host's
		// array.
		assertEquals("Work / in 100.0 meters range", row(screen, 1));
		GoogleMap map = Device.map(screen, R.id.map);
		assertEquals(2, map.getMarkers().size());
		// An area's overlay is as wide as its circle: Home's 200 m radius gives 400 m.
		assertEquals(400f, map.getGroundOverlays().get(0).getWidth(), 0);

		ListView list = (ListView) screen.findViewById(R.id.list_selectedpois);
		list.performItemClick(null, 1, 1);
		assertEquals(41.4, map.getCameraTarget().latitude, 1e-9);

		// add_state_condition is the OK button: it hands the list back as a JSON array with each
		// mask kept, here Work's 3, and finishes the screen.
		screen.findViewById(R.id.add_state_condition).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		JSONArray back = new JSONArray(shadowOf(screen).getResultIntent().getStringExtra("iplugin-param-extra"));
		assertEquals(2, back.length());
		assertEquals("Work", back.getJSONObject(1).getString("name"));
		assertEquals(3, back.getJSONObject(1).getInt("mask"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyConditionIsRefusedAndCancelJustFinishes() {
		// With no POIs given the list is empty, and OK is refused with a toast while the screen
		// stays open; Cancel then finishes with RESULT_CANCELED.
		PoiPluginConfigureActivity screen = start((String) null);
		screen.findViewById(R.id.add_state_condition).performClick();
		assertEquals("You should select at least one poi.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.cancel_state_condition).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void addsRecommendedPoi() throws Exception {
		// 78 m from Home: it contains Home within its own 100 m, so it is dropped. 156 m from Home:
		// kept, although Home's 200 m radius covers it.
		Device.addPoiRecord(mFramework, 1, 41.3858, 2.1734);
		Device.addPoiRecord(mFramework, 2, 41.3865, 2.1734);
		PoiPluginConfigureActivity screen = start("[" + HOME + ",\"mask\":1}]");
		PoiSelectorActivity selector = add(screen);

		GoogleMap map = Device.map(selector, R.id.map_pois);
		// Only the record 156 m from Home, at latitude 41.3865, gives a marker on the selector's
		// map.
		assertEquals(1, map.getMarkers().size());
		Marker recommended = map.getMarkers().get(0);
		assertEquals(41.3865, recommended.getPosition().latitude, 1e-9);
		recommended.showInfoWindow();
		// A recommended POI's info window shows the 100.0 m radius it starts with.
		assertEquals("100.0", ((TextView) map.getInfoWindow().findViewById(R.id.tv_range)).getText());
		map.clickInfoWindow(recommended);

		// Home is already a chosen POI's name, so the first OK is refused and the selector stays;
		// Gym is then accepted.
		confirmDetails(selector, "Home");
		assertEquals("You POI name is same with previous, please adjust the name",
				ShadowToast.getTextOfLatestToast());
		confirmDetails(selector, "Gym");
		assertEquals("Gym", resultPoi(selector).getName());

		// The new POI is appended after Home with its 100 m radius and gets its own marker.
		returnResult(screen, selector);
		assertEquals("Gym / in 100.0 meters range", row(screen, 1));
		assertEquals(2, Device.map(screen, R.id.map).getMarkers().size());
	}

	@Test
	public void addsPoiAtCurrentLocation() throws Exception {
		// The last known GPS fix, 41.39, 2.18 at 10 m, is where add_new_poi places its marker,
		// with its info window already open.
		Device.setLastFix(Device.fix(LocationManager.GPS_PROVIDER, 41.39, 2.18, 10));
		PoiPluginConfigureActivity screen = start((String) null);
		PoiSelectorActivity selector = add(screen);

		selector.findViewById(R.id.add_new_poi).performClick();
		GoogleMap map = Device.map(selector, R.id.map_pois);
		assertNotNull(map.getInfoWindow());
		// After the drag the marker shows the new-POI icon, and the saved POI takes the dragged
		// latitude 41.395, not the fix's 41.39.
		map.dragMarker(map.getMarkers().get(0), new LatLng(41.395, 2.185));
		Marker moved = map.getMarkers().get(0);
		assertEquals(R.drawable.ic_point_new_add, moved.getIcon().getResourceId());
		map.clickInfoWindow(moved);
		confirmDetails(selector, "Gym");
		assertEquals(41.395, resultPoi(selector).getLatitude(), 1e-9);
	}

	@Test
	public void addingWithoutFixIsRefused() throws Exception {
		// No last fix is set here, so add_new_poi shows a toast and places no marker.
		PoiPluginConfigureActivity screen = start((String) null);
		PoiSelectorActivity selector = add(screen);
		selector.findViewById(R.id.add_new_poi).performClick();
		assertEquals("Could not get your current location.", ShadowToast.getTextOfLatestToast());
		assertTrue(Device.map(selector, R.id.map_pois).getMarkers().isEmpty());
	}

	@Test
	public void selectorCentresOnUserLocation() throws Exception {
		// A network fix at 60 m accuracy is enough for the selector to centre its camera there, at
		// zoom 15.
		Device.setLastFix(Device.fix(LocationManager.NETWORK_PROVIDER, 41.39, 2.18, 60));
		PoiPluginConfigureActivity screen = start((String) null);
		PoiSelectorActivity selector = add(screen);
		GoogleMap map = Device.map(selector, R.id.map_pois);
		assertEquals(41.39, map.getCameraTarget().latitude, 1e-9);
		assertEquals(15f, map.getCameraZoom(), 0);
	}

	@Test
	public void editsPoiRadius() {
		PoiPluginConfigureActivity screen = start(TWO_POIS);
		// Editing row 1 sends Work, radius 100 m, to the selector, whose area overlay is then 200
		// m wide.
		screen.onContextItemSelected(contextItem(R.id.item_edit, 1));
		PoiSelectorActivity selector = openSelector(screen);
		GoogleMap map = Device.map(selector, R.id.map_pois);
		assertEquals(200f, map.getGroundOverlays().get(0).getWidth(), 0);
		// rb_range_3 is 500 m, so the overlay widens to 1000 m; the details fragment reports each
		// picked radius through updateRangeArea.
		selector.findViewById(R.id.rb_range_3).performClick();
		assertEquals(1000f, map.getGroundOverlays().get(0).getWidth(), 0);
		selector.findViewById(R.id.btn_ok).performClick();

		returnResult(screen, selector);
		// The edited POI replaces Work in place: still two rows, row 1 now at 500.0 meters.
		assertEquals(2, rows(screen));
		assertEquals("Work / in 500.0 meters range", row(screen, 1));
	}

	@Test
	public void deletesPoi() {
		PoiPluginConfigureActivity screen = start(TWO_POIS);
		// Deleting row 0 drops Home from both the list and the map.
		screen.onContextItemSelected(contextItem(R.id.item_delete, 0));
		assertEquals(1, rows(screen));
		assertEquals("Work / in 100.0 meters range", row(screen, 0));
		assertEquals(1, Device.map(screen, R.id.map).getMarkers().size());
	}

	/**
	 * Builds a scene request: where picks the Home or Office scene, homePois may be null, and the
	 * Office POIs are always WORK closed without a mask.
	 */
	private static Intent scene(int where, String homePois) {
		return new Intent().putExtra(PoiPluginConfigureActivity.KEY_FOR_WHERE, where)
				.putExtra(PoiPluginConfigureActivity.KEY_HOME_POIS, homePois)
				.putExtra(PoiPluginConfigureActivity.KEY_OFFCIE_POIS, "[" + WORK + "}]");
	}

	@Test
	public void sceneRefusesPoiOverlappingOtherScene() throws Exception {
		// 156 m from Work: not dropped by its 100 m, but the two 100 m areas overlap.
		Device.addPoiRecord(mFramework, 1, 41.4014, 2.19);
		// A saved condition beside the scene's POIs: only the scene's are listed.
		PoiPluginConfigureActivity screen = start(scene(PoiPluginConfigureActivity.VALUE_FOR_HOME,
				"[" + HOME + "}]").putExtra("iplugin-param-extra", TWO_POIS));
		// Only the Home scene's own POI is listed; the condition in "iplugin-param-extra" is left
		// out.
		assertEquals(1, rows(screen));
		// In scene mode the title names the scene, the OK button reads "OK" and markers take the
		// scene's icon.
		assertEquals("POI identifier for Home", screen.getActionBar().getTitle());
		assertEquals("OK", ((TextView) screen.findViewById(R.id.add_state_condition)).getText().toString());
		assertEquals(R.drawable.ic_pointer_home_normal,
				Device.map(screen, R.id.map).getMarkers().get(0).getIcon().getResourceId());

		PoiSelectorActivity selector = add(screen);
		GoogleMap map = Device.map(selector, R.id.map_pois);
		// The Office scene's POI is marker 2, drawn with the office icon.
		assertEquals(3, map.getMarkers().size());
		assertEquals(R.drawable.ic_pointer_office_normal, map.getMarkers().get(2).getIcon().getResourceId());
		// The other scene's window leads nowhere.
		map.clickInfoWindow(map.getMarkers().get(2));
		// Marker 0 is the recommendation 156 m from Work; the name Gym is fine, but its area
		// overlaps Work's, so OK is refused with a toast.
		map.clickInfoWindow(map.getMarkers().get(0));
		confirmDetails(selector, "Gym");
		assertEquals("You POI overlap with the selected Office POIs, please adjust the position.",
				ShadowToast.getTextOfLatestToast());
		assertFalse(selector.isFinishing());
	}

	@Test
	public void sceneOverlapUsesTheChosenRadius() throws Exception {
		// 300 m from Work: apart at 100 m, overlapping at 500 m.
		Device.addPoiRecord(mFramework, 1, 41.4027, 2.19);
		PoiPluginConfigureActivity screen = start(scene(PoiPluginConfigureActivity.VALUE_FOR_HOME, null));
		PoiSelectorActivity selector = add(screen);
		GoogleMap map = Device.map(selector, R.id.map_pois);
		map.clickInfoWindow(map.getMarkers().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		// The overlap check must use the 500 m picked here, not the recommendation's 100 m, or
		// this OK would be accepted.
		selector.findViewById(R.id.rb_range_3).performClick();
		confirmDetails(selector, "Gym");
		assertFalse(selector.isFinishing());
	}

	@Test
	public void sceneEditsPoiAndAcceptsEmptyList() throws Exception {
		// The Office scene lists Work alone; editing it and pressing OK unchanged puts the same
		// row back.
		PoiPluginConfigureActivity screen = start(scene(PoiPluginConfigureActivity.VALUE_FOR_OFFICE, null));
		screen.onContextItemSelected(contextItem(R.id.item_edit, 0));
		PoiSelectorActivity selector = openSelector(screen);
		selector.findViewById(R.id.btn_ok).performClick();
		returnResult(screen, selector);
		assertEquals("Work / in 100.0 meters range", row(screen, 0));

		// Unlike condition mode, a scene lets OK return an empty list, as "[]".
		screen.onContextItemSelected(contextItem(R.id.item_delete, 0));
		screen.findViewById(R.id.add_state_condition).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("[]", shadowOf(screen).getResultIntent().getStringExtra("iplugin-param-extra"));
	}

	@Test
	public void helpShowsPluginDescription() {
		PoiPluginConfigureActivity screen = start(TWO_POIS);
		// The help item starts PluginHelperActivity with the plugin's name and type, which the
		// test builds from the recorded intent.
		shadowOf(screen).clickMenuItem(R.id.menu_helper);
		PluginHelperActivity help = Robolectric.buildActivity(PluginHelperActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("POI", ((TextView) help.findViewById(R.id.tv_plugin_name)).getText().toString());
		assertEquals("Condition", ((TextView) help.findViewById(R.id.tv_plugin_type)).getText().toString());
	}
}

package com.intel.awareness.plugin.poi;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start (not a test): plays the host app that loads this plug-in. It starts the configure
 * screen with "iplugin-param-extra" from the property pois, prints its rows and markers, presses
 * OK and prints what the screen hands back. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStart {

	@Test
	public void start() throws Exception {
		Device.installContextFramework();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiPluginConfigureActivity.class)
				.putExtra("iplugin-param-extra", System.getProperty("pois"));
		PoiPluginConfigureActivity screen = Robolectric
				.buildActivity(PoiPluginConfigureActivity.class, intent).setup().get();

		ListView list = (ListView) screen.findViewById(R.id.list_selectedpois);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			android.view.View row = rows.getView(i, null, list);
			System.out.println("row: " + ((TextView) row.findViewById(R.id.poi_name)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.poi_range)).getText());
		}
		for (Marker m : Device.map(screen, R.id.map).getMarkers()) {
			System.out.println("marker: " + m.getTitle() + " at " + m.getPosition().latitude + ", "
					+ m.getPosition().longitude);
		}
		for (GroundOverlay area : Device.map(screen, R.id.map).getGroundOverlays()) {
			System.out.println("area: " + area.getWidth() + " m wide");
		}

		screen.findViewById(R.id.add_state_condition).performClick();
		Intent result = Shadows.shadowOf(screen).getResultIntent();
		System.out.println("OK pressed, result " + Shadows.shadowOf(screen).getResultCode() + ": "
				+ (result == null ? null : result.getStringExtra("iplugin-param-extra")));
	}
}

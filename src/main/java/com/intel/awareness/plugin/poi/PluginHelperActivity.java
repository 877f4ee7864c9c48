/*
 * Displays the plugin details carried by the starting intent: the "Plugin Name", "Plugin Type" and
 * "Plugin Description" string extras each fill one text view.
 */
package com.intel.awareness.plugin.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the name, type and description of the plugin it is started with.
 */
public class PluginHelperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById lookups below, which would otherwise
		// find no views.
		setContentView(R.layout.plugin_helper);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_plugin_name)).setText(intent
				.getStringExtra("Plugin Name"));
		((TextView) findViewById(R.id.tv_plugin_type)).setText(intent
				.getStringExtra("Plugin Type"));
		((TextView) findViewById(R.id.tv_plugin_description)).setText(intent
				.getStringExtra("Plugin Description"));
	}
}

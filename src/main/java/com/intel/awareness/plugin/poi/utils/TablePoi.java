/*
 * Reads points of interest from the historical dataset of type Historical.location.poi, resolved
 * with a max_age option of 31. getPOIs builds a JSON query on that dataset, sorted by creation
 * time newest first, optionally limited, with latestOf on value_id, and turns each returned item's
 * value into a POI.
 */
package com.intel.awareness.plugin.poi.utils;

import com.intel.context.service.CFException;
import com.intel.context.service.Historical;
import com.intel.context.service.Item;
import com.intel.context.service.ItemList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TablePoi extends DbBase {

	private static final int POI_MAX_AGE = 31;
	private static final String TYPE = "Historical.location.poi";

	public static final String _ID = "id";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String FREQ = "freq";

	private static String OPTIONS;
	static {
		JSONObject jroot = new JSONObject();
		try {
			jroot.put("max_age", POI_MAX_AGE);
			OPTIONS = jroot.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected TablePoi(Historical his) {
		super(his, TYPE, OPTIONS, null);
	}

	/**
	 * A maxCount of zero or less adds no limit. Only longitude and latitude are read, so each POI
	 * keeps radius 100, a null name and mask 0. A CFException or JSONException makes this return
	 * null, which PoiOpenHelper treats as an empty list.
	 */
	public List<POI> getPOIs(int maxCount) {
		try {
			JSONObject jroot = new JSONObject();
			jroot.put("dataSet", getDataset());

			JSONObject jsort = new JSONObject();
			jsort.put("createdTime.gmtTime", "desc");
			jroot.put("sort", jsort);

			if (maxCount > 0) {
				JSONObject jlimit = new JSONObject();
				jlimit.put("count", maxCount);
				jroot.put("limit", jlimit);
			}

			JSONArray jlatestof = new JSONArray();
			jlatestof.put("value_id");
			JSONObject jtt = new JSONObject();
			jtt.put("itemIdentifiers", jlatestof);
			jroot.put("latestOf", jtt);

			ItemList itlst = getHistorical().getStoredData(jroot.toString());

			ArrayList<POI> list = new ArrayList<POI>();
			list.ensureCapacity(itlst.count());
			for (int i = 0; i < itlst.count(); ++i) {
				Item item = itlst.at(i);
				JSONObject jval = new JSONObject(item.value);
				POI p = new POI();
				p.setLongitude(jval.getDouble(LONGITUDE));
				p.setLatitude(jval.getDouble(LATITUDE));
				list.add(p);
			}
			return list;

		} catch (CFException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}

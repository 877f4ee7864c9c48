/*
 * Wraps a historical-data handle with an identifier and options, and resolves them in init to one
 * dataset name that subclasses query through getHistorical and getDataset; until init succeeds
 * getDataset returns null.
 */
package com.intel.awareness.plugin.poi.utils;

import com.intel.context.service.CFException;
import com.intel.context.service.Historical;
import com.intel.context.service.RecordTuple;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbBase {

	private final Historical mHistorical;
	private final String mIdent;
	private final String mOptions;

	private String mDataset;

	protected DbBase(Historical historical, String ident, String options,
			String dataset) {

		mHistorical = historical;
		mIdent = ident;
		mOptions = options;

	}

	protected boolean init() {
		mDataset = findTable();
		return (mDataset != null);
	}

	protected final Historical getHistorical() {
		return mHistorical;
	}

	protected final String getDataset() {
		return mDataset;
	}

	/**
	 * Accepts the reply only when its dataSet array holds exactly one entry; zero or several
	 * entries, a CFException or a JSONException all yield null, which makes init return false.
	 */
	protected String findTable() {
		String table = null;
		try {
			RecordTuple initTuple = new RecordTuple();
			initTuple.setIdentifier(mIdent);
			initTuple.setOptions(mOptions);
			initTuple.setDateTimeRequest("");
			String dataSetResult = mHistorical.getDataSet(initTuple, "");
			JSONArray jarray = new JSONObject(dataSetResult)
					.getJSONArray("dataSet");
			if (jarray.length() == 1) {
				table = jarray.getString(0);
			}
		} catch (CFException e) {
		} catch (JSONException e) {
		}
		return table;
	}
}

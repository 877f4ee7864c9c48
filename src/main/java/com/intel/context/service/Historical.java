package com.intel.context.service;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the context records the framework has stored.
 */
public class Historical {

	private final IHistorical mHistorical;

	public Historical(IHistorical historical) {
		mHistorical = historical;
	}

	/**
	 * Returns the datasets matching tuple as JSON: {"dataSet":[names]}.
	 */
	public String getDataSet(RecordTuple tuple, String filter) throws CFException {
		try {
			return mHistorical.getDataSet(tuple.mIdentifier, tuple.mOptions,
					tuple.mDateTimeRequest, filter);
		} catch (RemoteException e) {
			throw error("getDataSet", e);
		}
	}

	/**
	 * Runs a JSON query (dataSet, sort, latestOf, limit); each item holds one record's JSON value.
	 */
	public ItemList getStoredData(String query) throws CFException {
		try {
			List<Item> items = new ArrayList<Item>();
			for (String value : mHistorical.getStoredData(query)) {
				items.add(new Item(value));
			}
			return new ItemList(items);
		} catch (RemoteException e) {
			throw error("getStoredData", e);
		}
	}

	private static CFException error(String call, RemoteException e) {
		return new CFException(call + " failed: " + e,
				CFException.Source.CFERROR_SRC_INTERFACE,
				CFException.ErrorCode.CFERROR_INTERNAL);
	}
}

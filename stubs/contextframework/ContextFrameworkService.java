/*
 * Stand-in for the context framework's service app (package com.intel.context.service on a
 * device): keeps datasets of records in memory, answers Historical queries and keeps the sources
 * registered through the Publisher. Whoever plays the device adds records with addRecord.
 */
package contextframework;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.intel.context.service.IAccessor;
import com.intel.context.service.IContextFramework;
import com.intel.context.service.IHistorical;
import com.intel.context.service.IPublisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextFrameworkService extends Service {

	private static class Record {
		final String value;
		final long gmtTime;

		Record(String value, long gmtTime) {
			this.value = value;
			this.gmtTime = gmtTime;
		}
	}

	/** Records of each dataset (named after its identifier), oldest first. */
	private final Map<String, List<Record>> mDataSets = new HashMap<String, List<Record>>();
	private final Map<String, IBinder> mSources = new HashMap<String, IBinder>();
	private long mLastTime;

	/** Stores a record (its value as JSON, e.g. with id, longitude, latitude, freq), newest of all. */
	public synchronized void addRecord(String identifier, String jsonValue) {
		mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
		List<Record> records = mDataSets.get(identifier);
		if (records == null) {
			records = new ArrayList<Record>();
			mDataSets.put(identifier, records);
		}
		records.add(new Record(jsonValue, mLastTime));
	}

	/** The source registered under token, or null. */
	public synchronized IBinder getSource(String token) {
		return mSources.get(token);
	}

	synchronized String getDataSet(String identifier) {
		JSONArray names = new JSONArray();
		if (mDataSets.containsKey(identifier)) {
			names.put(identifier);
		}
		return "{\"dataSet\":" + names + "}";
	}

	synchronized List<String> getStoredData(String query) throws JSONException {
		JSONObject q = new JSONObject(query);
		List<Record> records = new ArrayList<Record>();
		if (mDataSets.containsKey(q.optString("dataSet"))) {
			records.addAll(mDataSets.get(q.optString("dataSet")));
		}
		if (q.has("latestOf")) {
			// Only itemIdentifiers ["value_id"] is known: keep the newest record of each value id
			Set<String> ids = new HashSet<String>();
			for (int i = records.size() - 1; i >= 0; i--) {
				if (!ids.add(new JSONObject(records.get(i).value).optString("id"))) {
					records.remove(i);
				}
			}
		}
		JSONObject sort = q.optJSONObject("sort");
		if (sort != null && "desc".equals(sort.optString("createdTime.gmtTime"))) {
			Collections.sort(records, new Comparator<Record>() {
				@Override
				public int compare(Record a, Record b) {
					return Long.compare(b.gmtTime, a.gmtTime);
				}
			});
		}
		JSONObject limit = q.optJSONObject("limit");
		if (limit != null && records.size() > limit.getInt("count")) {
			records = records.subList(0, limit.getInt("count"));
		}
		List<String> values = new ArrayList<String>();
		for (Record r : records) {
			values.add(r.value);
		}
		return values;
	}

	private final IHistorical.Stub mHistorical = new IHistorical.Stub() {
		@Override
		public String getDataSet(String identifier, String options, String dateTimeRequest,
				String filter) {
			return ContextFrameworkService.this.getDataSet(identifier);
		}

		@Override
		public List<String> getStoredData(String query) {
			try {
				return ContextFrameworkService.this.getStoredData(query);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	};

	private final IPublisher.Stub mPublisher = new IPublisher.Stub() {
		@Override
		public void registerContextSource(String token, IBinder source) {
			synchronized (ContextFrameworkService.this) {
				mSources.put(token, source);
			}
		}
	};

	/** The stand-in offers no subscription, identifier query or access control calls. */
	private final IBinder mUnsupported = new Binder();

	private final IContextFramework.Stub mFramework = new IContextFramework.Stub() {
		@Override
		public IAccessor getAccessor() {
			return new IAccessor.Stub() {
				@Override
				public void setDummy(IBinder dummy) {
				}

				@Override
				public IBinder getSubscriptionInterface() {
					return mUnsupported;
				}

				@Override
				public IBinder getIdentifierQueryInterfaceBinder() {
					return mUnsupported;
				}

				@Override
				public IBinder getAccessControlInterface() {
					return mUnsupported;
				}

				@Override
				public IPublisher getPublisherInterface() {
					return mPublisher;
				}

				@Override
				public IHistorical getHistoricalInterface() {
					return mHistorical;
				}
			};
		}

		@Override
		public void cleanAccessor(IAccessor accessor) {
			// accessors keep no state here
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mFramework;
	}
}

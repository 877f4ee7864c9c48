/*
 * Returns the stored points of interest, with no count limit, that lie outside every point of the
 * caller's list, where a stored point is dropped when some listed point is closer than the stored
 * point's radius. connect must succeed first, since getTable throws otherwise; a null lst keeps
 * every stored point.
 */
package com.intel.awareness.plugin.poi.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PoiOpenHelper {

	private final DbOpenHelper mHelper;

	public PoiOpenHelper(Context ctx) {
		mHelper = DbOpenHelper.getInstance(ctx);
	}

	public boolean connect() {
		return mHelper.init();
	}

	public void disconnect() {
		mHelper.exit();
	}

	public List<POI> getPoiList(List<POI> lst) {

		List<POI> poilist = new ArrayList<POI>();
		List<POI> ret = new ArrayList<POI>();

		TablePoi tblpoi = (TablePoi) mHelper.getTable(TablePoi.class);
		if (null != tblpoi) {
			List<POI> stored = tblpoi.getPOIs(0);
			if (stored != null) {
				poilist = stored;
			}
		}

		for (POI p : poilist) {
			boolean dup = false;

			if (lst != null) {
				for (POI pp : lst) {
					if (pp.isDuplicate(p)) {
						dup = true;
						break;
					}
				}
			}

			if (!dup) {
				ret.add(p);
			}
		}
		return ret;
	}
}

package com.intel.context.service;

import java.util.List;

/**
 * Records returned by Historical.getStoredData, in the order the query asked for.
 */
public class ItemList {

	private final List<Item> mItems;

	ItemList(List<Item> items) {
		mItems = items;
	}

	public int count() {
		return mItems.size();
	}

	public Item at(int i) {
		return mItems.get(i);
	}
}

package com.intel.context.service;

/** Stored context: dataset names as {"dataSet":[names]}, records as their JSON values. */
interface IHistorical {
	String getDataSet(String identifier, String options, String dateTimeRequest, String filter);
	List<String> getStoredData(String query);
}

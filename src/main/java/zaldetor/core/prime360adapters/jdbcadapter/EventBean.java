/*
 * Carries an event's fields as plain strings plus a string parameter map, and converts the whole
 * object to and from JSON with Gson using the field names. The three comma-separated variant
 * column lists are stored raw and also offered as split arrays.
 */
package zaldetor.core.prime360adapters.jdbcadapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public class EventBean {
	private String processType;
	private String psxBatchID;
	private String EODTimeStamp;
	private String cacheInformation;
	/**
	 * Starts empty, so getParamMap returns a map for beans built with new and given no other map.
	 */
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	private String eventStatus;
	private String sourceSystemName;
	private String addVariantColumnList;
	private String replaceVariantsList;
	private String removeVariantList;
	private String probingIDs;
	private String probingComponent;

	public String getSourceSystemName() {
		return sourceSystemName;
	}

	public void setSourceSystemName(String sourceSystemName) {
		this.sourceSystemName = sourceSystemName;
	}

	/**
	 * Gson writes each non-null field under its declared name and leaves null fields out by
	 * default.
	 */
	public String toJson() {
		//Avoid always escaping special HTML characters like <, >, &, ='

		GsonBuilder gb = new GsonBuilder();
		gb.disableHtmlEscaping();
		Gson gson = gb.create();

		return gson.toJson(this);

	}

	/**
	 * A plain Gson instance is enough here because HTML escaping affects only output. Gson uses
	 * the no-arg constructor, so fields absent from the JSON keep their defaults.
	 */
	public static EventBean fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, EventBean.class);
	}

	public String getProcessType() {
		return processType;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	public String getPsxBatchID() {
		return psxBatchID;
	}

	public void setPsxBatchID(String psxBatchID) {
		this.psxBatchID = psxBatchID;
	}

	public String getEODTimeStamp() {
		return EODTimeStamp;
	}

	public void setEODTimeStamp(String eODTimeStamp) {
		EODTimeStamp = eODTimeStamp;
	}

	public String getCacheInformation() {
		return cacheInformation;
	}

	public void setCacheInformation(String cacheInformation) {
		this.cacheInformation = cacheInformation;
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers alter the bean and its JSON.
	 */
	public HashMap<String, String> getParamMap() {
		return paramMap;
	}

	public void setParamMap(HashMap<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	public String getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(String eventStatus) {
		this.eventStatus = eventStatus;
	}

	/**
	 * Null or empty gives an empty array; otherwise the list is split on commas with no trimming,
	 * so "a, b" yields "a" and " b".
	 */
	public String[] getAddVariantColumns() {
		return ((addVariantColumnList != null) && (addVariantColumnList.length()!=0)) ? addVariantColumnList.split(",") : new String[0];
	}
	
	/**
	 * Same null-or-empty rule as getAddVariantColumns, applied to replaceVariantsList.
	 */
	public String[] getReplaceVariantsColumns() {
		return ((replaceVariantsList != null) && (replaceVariantsList.length() != 0)) ? replaceVariantsList.split(",") : new String[0];
	}
	
	/**
	 * Same null-or-empty rule, applied to removeVariantList.
	 */
	public String[] getRemoveVariantColumns() {
		return ((removeVariantList != null) && (removeVariantList.length()!=0)) ? removeVariantList.split(",") : new String[0];
	}
	
	public String getAddVariantColumnList() {
		return addVariantColumnList;
	}

	public void setAddVariantColumnList(String addVariantColumnList) {
		this.addVariantColumnList = addVariantColumnList;
	}

	public String getReplaceVariantsList() {
		return replaceVariantsList;
	}

	public void setReplaceVariantsList(String replaceVariantsList) {
		this.replaceVariantsList = replaceVariantsList;
	}

	public String getRemoveVariantList() {
		return removeVariantList;
	}

	public void setRemoveVariantList(String removeVariantList) {
		this.removeVariantList = removeVariantList;
	}
	public String getProbingIDs() {
		return probingIDs;
	}
	
	public void setProbingIDs(String probingIDs) {
		this.probingIDs = probingIDs;
	}
	
	public String getProbingComponent() {
		return probingComponent;
	}
	public void setProbingComponent(String probingComponent) {
		this.probingComponent = probingComponent;
	}
}

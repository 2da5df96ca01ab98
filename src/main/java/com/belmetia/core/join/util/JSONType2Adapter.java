/*
 * Gson-backed holder for JSON_V2 payloads: fromJson fills recordFromJSON, a map from table name to
 * a list of row maps, and getRecord turns each row's LCHGTIME text into a Timestamp.
 */
package com.belmetia.core.join.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONType2Adapter {

	/**
	 * Gson binds this field by its name, so the JSON must carry the table map under
	 * recordFromJSON.
	 */
	private HashMap<String, List<HashMap<String, Object>>> recordFromJSON = new HashMap<String, List<HashMap<String, Object>>>();

	public String toJson() {
		GsonBuilder gb = new GsonBuilder();
		gb.disableHtmlEscaping();
		Gson gson = gb.create();
		return gson.toJson(this);
	}

	public static JSONType2Adapter fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, JSONType2Adapter.class);
	}

	public HashMap<String, ArrayList<HashMap<String, Object>>> getRecord() {
		HashMap<String, ArrayList<HashMap<String, Object>>> retValue = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		/// add the LCHGTIME if not found
		/// else parse and try to save it
		for (Map.Entry<String, List<HashMap<String, Object>>> entry : recordFromJSON.entrySet()) {
			// Rows are changed in place. An LCHGTIME in day-month-year hour:minute:second form
			// becomes a Timestamp, while an unparseable or absent value is replaced by the current
			// time.
			entry.getValue().stream().forEach(x -> {
				if (x.containsKey("LCHGTIME")) {
					String lchg = (String) x.get("LCHGTIME");
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						x.put("LCHGTIME", new Timestamp(sdf.parse(lchg).getTime()));
					} catch (Exception e) {
						x.put("LCHGTIME", new Timestamp(System.currentTimeMillis()));
					}
				} else {
					x.put("LCHGTIME", new Timestamp(System.currentTimeMillis()));
				}
			});
			retValue.put(entry.getKey(), new ArrayList<HashMap<String, Object>>(entry.getValue()));

		}

		return retValue;
	}
}

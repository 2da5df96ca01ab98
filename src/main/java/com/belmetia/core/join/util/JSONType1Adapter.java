/*
 * Parses a JSON string with Gson into an adapter whose record field maps string keys to string
 * arrays.
 */
package com.belmetia.core.join.util;

import com.google.gson.Gson;

import java.util.HashMap;

public class JSONType1Adapter {

	HashMap<String, String[]> record = new HashMap<String, String[]>();

	public static JSONType1Adapter fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, JSONType1Adapter.class);
	}
}

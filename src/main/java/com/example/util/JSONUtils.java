/*
 * Reads values out of JSON text with org.json, turning any parse failure into the default value or
 * an empty map instead of an exception.
 */
package com.example.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 从 JSON 文本里取值；空、坏的 JSON 或没有这个键时给默认值。
 */
public class JSONUtils {

	// 嵌套的对象或数组以它的 JSON 文本返回
	public static String getString(String json, String key, String defaultValue) {
		try {
			return new JSONObject(json).optString(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean getBoolean(String json, String key, boolean defaultValue) {
		try {
			// optBoolean accepts JSON true/false and the strings "true"/"false" in any case; any
			// other value gives the default.
			return new JSONObject(json).optBoolean(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// 顶层的键和值（值都转成文本）
	public static Map<String, String> parseKeyAndValueToMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each key here exists, so numbers and nested values come back as text: {"n":1}
				// gives n -> "1".
				map.put(key, object.optString(key));
			}
		} catch (Exception e) {
			// A parse failure is only logged, and the caller gets an empty map.
			L.i("JSONUtils", "not a JSON object: " + json);
		}
		return map;
	}
}

/*
 * Stores and reads values in a named private SharedPreferences file. The typed call is chosen from
 * the runtime class of the value or the default, and put commits at once.
 */
package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，类型由值（或默认值）决定。
 */
public class SPUtils {

	public static void put(String file, Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else {
			// Any other type, null included, is stored as text from String.valueOf: a Double 1.5
			// is saved as "1.5" and a null as "null".
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	public static Object get(String file, Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// The default decides which getter runs, so a key stored as an int must be read with an
		// Integer default; a mismatched type makes SharedPreferences throw ClassCastException.
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		}
		// Reaching this line needs a String or null default; any other type fails the cast.
		return sp.getString(key, (String) defaultObject);
	}
}

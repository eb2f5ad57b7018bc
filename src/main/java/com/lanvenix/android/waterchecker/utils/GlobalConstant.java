/*
 * Gathers the JSON keys read from the wave and current feeds and wraps the app's private
 * SharedPreferences file. The two key groups use the same strings except for the reading key,
 * "wave" versus "current", so either kind of record is read with the same names. getPrefData and
 * setPreData both go through preferences(), so they always read and write the same file.
 */
package com.lanvenix.android.waterchecker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The feeds' JSON keys and the app's preferences.
 */
public class GlobalConstant {

	public static final String TAG_WAVE_TIMESTAMP = "timestamp";
	public static final String TAG_WAVE_TITLE = "title";
	public static final String TAG_WAVE_DESC = "description";
	public static final String TAG_WAVE_LATITUDE = "latitude";
	public static final String TAG_WAVE_LONGITUDE = "longitude";
	public static final String TAG_WAVE_GRAPH_URL = "graph";
	public static final String TAG_WAVE_GRAPH_URL_HIGHLIGHT = "graph_highlight";
	public static final String TAG_WAVE_WAVE = "wave";
	public static final String TAG_WAVE_PIN_COLOR_LEVEL = "pin_color_level";
	public static final String TAG_WAVE_IMAGE_URL = "image";
	public static final String TAG_WAVE_LINK = "link";

	public static final String TAG_CURRENT_TIMESTAMP = "timestamp";
	public static final String TAG_CURRENT_TITLE = "title";
	public static final String TAG_CURRENT_DESC = "description";
	public static final String TAG_CURRENT_LATITUDE = "latitude";
	public static final String TAG_CURRENT_LONGITUDE = "longitude";
	public static final String TAG_CURRENT_GRAPH_URL = "graph";
	public static final String TAG_CURRENT_GRAPH_URL_HIGHLIGHT = "graph_highlight";
	public static final String TAG_CURRENT_CURRENT = "current";
	public static final String TAG_CURRENT_PIN_COLOR_LEVEL = "pin_color_level";
	public static final String TAG_CURRENT_IMAGE_URL = "image";
	public static final String TAG_CURRENT_LINK = "link";

	private static final String PREFERENCES = "waterchecker";

	/**
	 * The stored value, or "" for a key never stored. The alert maxima start at "00.00".
	 */
	public static String getPrefData(String key, Context context) {
		// Example: before any write, getPrefData("max_wave") returns "00.00", while an unstored
		// "time_interval_value" returns "". The key must be non-null, because equals is called on
		// it.
		String defaultValue = key.equals("max_wave") || key.equals("max_current") ? "00.00" : "";
		return preferences(context).getString(key, defaultValue);
	}

	public static void setPreData(String key, String value, Context context) {
		// commit writes synchronously on the calling thread, so a read made right after sees the
		// new value.
		preferences(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}

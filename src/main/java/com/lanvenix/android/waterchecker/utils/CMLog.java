package com.lanvenix.android.waterchecker.utils;

import android.util.Log;

import com.lanvenix.android.waterchecker.BuildConfig;

/**
 * Debug log, written only in debug builds. A null message is logged as "null".
 */
public class CMLog {

	public static void log(String tag, String message) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(message));
		}
	}
}

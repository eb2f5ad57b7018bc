/*
 * Reads the device's ANDROID_ID from the system settings through the content resolver.
 */
package com.lanvenix.android.waterchecker.utils;

import android.content.Context;
import android.provider.Settings;

public class StringUtil {

	/**
	 * The device's ANDROID_ID.
	 */
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}

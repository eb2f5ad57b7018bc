/*
 * Stand-in for the C2DM push client library, which no registry serves. The push service itself
 * is not rebuilt: this only answers the registration id stored on the device, empty when the
 * device never registered.
 */
package com.google.android.c2dm;

import android.content.Context;

public class C2DMessaging {

	static final String PREFERENCE = "com.google.android.c2dm";
	static final String REGISTRATION_ID = "dm_registration";

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(
				REGISTRATION_ID, "");
	}
}

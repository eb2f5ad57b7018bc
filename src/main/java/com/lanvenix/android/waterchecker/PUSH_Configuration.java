package com.lanvenix.android.waterchecker;

/**
 * Push registration endpoints. The paths end in "?" so that query parameters can be appended
 * directly.
 */
public class PUSH_Configuration {

	/** The system property waterchecker.base_url, when set, points every request elsewhere. */
	public static final String BASE_URL = System.getProperty("waterchecker.base_url",
			"http://push.example/uat/feed");
	static final String SENDER_ID = "YOUR_SENDER_ID";

	public static final String REGISTER_PATH = "/push_Feed_AND/register_AND.php?";
	public static final String UNREGISTER_PATH = "/push_Feed_AND/unregister_AND.php?";

}

package com.lanvenix.android.waterchecker.utils;

import android.content.Context;

import com.lanvenix.android.waterchecker.PUSH_Configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP requests to the server. Call these off the UI thread.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/**
	 * Registers the device for push alerts with both maxima.
	 */
	public static void sendData(String deviceId, String registrationId, String maxWave,
			String maxCurrent, Context context) {
		try {
			read(PUSH_Configuration.BASE_URL + PUSH_Configuration.REGISTER_PATH
					+ query("deviceid", deviceId, "regid", registrationId,
							"maxwave", maxWave, "maxcurrent", maxCurrent), null);
		} catch (IOException e) {
			CMLog.log(TAG, e.getMessage());
		}
	}

	/**
	 * "name=value&..." from names and values, URL-encoded; a null value is sent empty.
	 */
	public static String query(String... namesAndValues) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
			query.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return query.toString();
	}

	/**
	 * The answer to a GET, or to a POST of body when body is not null. A failed request or an
	 * error status throws IOException.
	 */
	public static String read(String url, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Everything the stream gives, then closes it.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

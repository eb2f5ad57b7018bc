package com.lanvenix.android.waterchecker.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvenix.android.waterchecker.PUSH_Configuration;
import com.lanvenix.android.waterchecker.utils.CMLog;
import com.lanvenix.android.waterchecker.utils.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the server's JSON feeds off the UI thread into the static lists, then calls
 * didFinishedFeeding on the UI thread. Every feed is a JSON array of objects under
 * PUSH_Configuration.BASE_URL.
 */
public class FeedParser {

	private static final String TAG = "FeedParser";

	public static final String WAVE_PATH = "/wave";
	public static final String CURRENT_PATH = "/current";
	public static final String LEVEL_ORDER = "?order=level";
	public static final String TIME_ORDER = "?order=time";
	public static final String PHOTO_PATH = "/photos";
	public static final String UPLOAD_PATH = "/upload?";
	public static final String CCTV_PATH = "/cctv";

	public static ArrayList<JSONObject> waveBeanList;
	public static ArrayList<JSONObject> currentBeanList;
	public static ArrayList<JSONObject> levelWaveBeanList;
	public static ArrayList<JSONObject> timeWaveBeanList;
	public static ArrayList<JSONObject> levelCurrentBeanList;
	public static ArrayList<JSONObject> timeCurrentBeanList;
	public static ArrayList<JSONObject> uploadPhotoBeanList;
	public static ArrayList<JSONObject> cctvBeanList;

	/**
	 * Loads the wave and the current feed. A failed request leaves its list null.
	 */
	public static void feedAll(Context context, FeedParserCallBack callBack) {
		feed(callBack, new Runnable() {
			public void run() {
				waveBeanList = load(WAVE_PATH);
				currentBeanList = load(CURRENT_PATH);
			}
		});
	}

	/**
	 * Loads the wave stations in the server's level and time orders. A failed request gives an
	 * empty list, never null.
	 */
	public static void feedSortWave(Context context, FeedParserCallBack callBack) {
		feed(callBack, new Runnable() {
			public void run() {
				levelWaveBeanList = loadOrEmpty(WAVE_PATH + LEVEL_ORDER);
				timeWaveBeanList = loadOrEmpty(WAVE_PATH + TIME_ORDER);
			}
		});
	}

	public static void feedSortCurrent(Context context, FeedParserCallBack callBack) {
		feed(callBack, new Runnable() {
			public void run() {
				levelCurrentBeanList = loadOrEmpty(CURRENT_PATH + LEVEL_ORDER);
				timeCurrentBeanList = loadOrEmpty(CURRENT_PATH + TIME_ORDER);
			}
		});
	}

	/**
	 * Loads the uploaded photos: thumb, photodatetime, model, latitude and longtitude.
	 */
	public static void feedUploadPhoto(Context context, FeedParserCallBack callBack) {
		feed(callBack, new Runnable() {
			public void run() {
				uploadPhotoBeanList = loadOrEmpty(PHOTO_PATH);
			}
		});
	}

	/**
	 * Loads the cameras: name and stream url.
	 */
	public static void feedCCTV(Context context, FeedParserCallBack callBack) {
		feed(callBack, new Runnable() {
			public void run() {
				cctvBeanList = loadOrEmpty(CCTV_PATH);
			}
		});
	}

	private static void feed(final FeedParserCallBack callBack, final Runnable loading) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				loading.run();
				handler.post(new Runnable() {
					public void run() {
						callBack.didFinishedFeeding();
					}
				});
			}
		}).start();
	}

	private static ArrayList<JSONObject> load(String path) {
		try {
			JSONArray array = new JSONArray(HttpUtil.read(PUSH_Configuration.BASE_URL + path, null));
			ArrayList<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getJSONObject(i));
			}
			return list;
		} catch (Exception e) {
			CMLog.log(TAG, e.getMessage());
			return null;
		}
	}

	private static ArrayList<JSONObject> loadOrEmpty(String path) {
		ArrayList<JSONObject> list = load(path);
		return list == null ? new ArrayList<JSONObject>() : list;
	}
}

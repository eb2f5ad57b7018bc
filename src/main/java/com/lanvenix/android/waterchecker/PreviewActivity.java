/*
 * Shows the parsed feed photos as markers on a map. onCreate starts feedImages, which downloads
 * and resizes each thumbnail on a worker thread. It then uses a Handler made on the UI thread to
 * hide the loading dialog and call prepareMapView. prepareMapView centres the map on a fixed point
 * and adds one marker with a popup per feed entry through a single PhotoItemizedOverlay.
 */
package com.lanvenix.android.waterchecker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lanvenix.android.waterchecker.feeds.FeedParser;
import com.lanvenix.android.waterchecker.utils.CMLog;
import com.lanvenix.android.waterchecker.utils.CMUIUtility;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends MapActivity {

	private Drawable drawable;
	private PhotoItemizedOverlay itemizedOverlay;
	private List<Overlay> mapOverlays;
	private MapController myMapController;
	private MapView mapView;
	private List<Drawable> drawableList;
	public Context mContext;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		mapView = (MapView) findViewById(R.id.mapView);

		mContext = PreviewActivity.this;
		drawableList = new ArrayList<Drawable>();

		try {

			feedImages();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Makes a blocking network call, so feedImages runs it off the UI thread. The stream is closed
	 * and the connection dropped in finally, whether decoding succeeds or not.
	 */
	public Drawable drawableFromUrl(String url) throws MalformedURLException,
			IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		connection.connect();
		InputStream input = connection.getInputStream();
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			return resize(new BitmapDrawable(bitmap));
		} finally {
			input.close();
			connection.disconnect();
		}
	}

	private Drawable resize(Drawable image) {
		Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
		// Scales to exactly 100 by 100 pixels, ignoring the aspect ratio, with filtering off.
		Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
		return new BitmapDrawable(bitmapResized);

	}

	private void feedImages() {
		CMUIUtility.showLoadingDialog2(mContext);

		// Created here on the UI thread, so the posted Runnable runs there and may touch the
		// views.
		mHandler = new Handler();

		new Thread(new Runnable() {
			public void run() {
				// One try covers the whole loop, so the first failing thumbnail stops the
				// downloads after it; the map is still prepared below.
				try {

					for (int i = 0; i < FeedParser.uploadPhotoBeanList.size(); i++) {
						String _photoLink = FeedParser.uploadPhotoBeanList.get(
								i).getString("thumb");
						drawableList
								.add(drawableFromUrl(_photoLink));
					}

				} catch (Exception e) {
					CMLog.log("waterchecker", e.getMessage());
				}
				// Posted whether or not the downloads failed, so the dialog is always hidden.
				mHandler.post(new Runnable() {
					public void run() {
						CMUIUtility.hideLoadingDialog(mContext);
						prepareMapView();
					}
				});

			}

		}).start();

	}

	private void prepareMapView() {
		try {
			mapView.setSatellite(false);
			mapView.setTraffic(false);
			mapView.invalidate();
			mapView.setBuiltInZoomControls(true);
			myMapController = mapView.getController();
			// GeoPoint takes microdegrees: 13752220 is 13.75222 degrees latitude and 100493890 is
			// 100.49389 degrees longitude.
			GeoPoint mapPoint = new GeoPoint(13752220, 100493890);
			myMapController.animateTo(mapPoint);
			myMapController.setZoom(6);

			mapOverlays = mapView.getOverlays();
			drawable = getResources().getDrawable(R.drawable.dot);
			itemizedOverlay = new PhotoItemizedOverlay(drawable,
					PreviewActivity.this, mapView);
			for (int i = 0; i < FeedParser.uploadPhotoBeanList.size(); i++) {
				try {
					String _lat = FeedParser.uploadPhotoBeanList.get(i).getString(
							"latitude");
					String _lng = FeedParser.uploadPhotoBeanList.get(i).getString(
							"longtitude");
					// Degrees become microdegrees, truncated toward zero; latitude "13.5" gives
					// 13500000. Longitude is read under the key longtitude.
					GeoPoint point = new GeoPoint((int) (Double.parseDouble(_lat)
							* 1E6), (int) (Double.parseDouble(_lng) * 1E6));
					OverlayItem overlayitem = new OverlayItem(point, "", "");

					itemizedOverlay.addOverlay(overlayitem, i);
				} catch (Exception e) {
					// A bad entry is left off; the markers after it are still added.
					CMLog.log("waterchecker", e.getMessage());
				}

			}
			// The one overlay holds every marker, so it is added once.
			mapOverlays.add(itemizedOverlay);
		} catch (Exception e) {
			CMLog.log("waterchecker", e.getMessage());
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map; MapActivity requires the subclass to report this.
		return false;
	}

	public void onClickUploadBtn(View v) {
		this.finish();
	}

}

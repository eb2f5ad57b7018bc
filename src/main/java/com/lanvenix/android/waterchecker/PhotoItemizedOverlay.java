/*
 * Keeps the photo markers for the map preview. For each marker added, it places a popup view on
 * the map showing that photo's thumbnail, date and model, taken from the parsed feed list at the
 * given index. The overlay's item count and items come from its own list, which populate reads
 * after each change. Tapping a popup opens the detail screen for that index.
 */
package com.lanvenix.android.waterchecker;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.android.waterchecker.feeds.FeedParser;
import com.lanvenix.android.waterchecker.utils.CMLog;
import com.lanvenix.android.waterchecker.utils.ImageLoader;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class PhotoItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Backs createItem and size; populate must be called after every change so the map sees the
	 * new count.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private PreviewActivity mActivity;
	private MapView mMapView;
	private ImageLoader imageLoader;

	public PhotoItemizedOverlay(Drawable marker, PreviewActivity activity,
			MapView mapView) {

		// boundCenter centres the marker image on its point.
		super(boundCenter(marker));
		this.mActivity = activity;
		this.mMapView = mapView;
		imageLoader = new ImageLoader(this.mActivity);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	/**
	 * add new marker on the map with a photo popup
	 * 
	 * @param overlay
	 *            <OverlayItem>
	 */

	public void addOverlay(OverlayItem overlay, final int selectedPhoto) {
		// The marker is added before the popup is built, so it stays even when building the popup
		// fails.
		mOverlays.add(overlay);
		populate();

		try {
			// selectedPhoto must be a valid index into the feed list; the keys read are thumb,
			// photodatetime and model.
			String imageURL = (String) FeedParser.uploadPhotoBeanList
					.get(selectedPhoto).get("thumb");
			String dateText = (String) FeedParser.uploadPhotoBeanList
					.get(selectedPhoto).get("photodatetime");
			String modelText = (String) FeedParser.uploadPhotoBeanList
					.get(selectedPhoto).get("model");

			View popUp = mActivity.getLayoutInflater().inflate(
					R.layout.popup_photo_message, mMapView, false);

			ImageView imageView = (ImageView) popUp.findViewById(R.id.img_button);
			TextView title = (TextView) popUp.findViewById(R.id.balloon_item_title);
			TextView desc = (TextView) popUp.findViewById(R.id.balloon_item_snippet);

			imageLoader.loadImage(imageURL, imageView);

			title.setText(dateText);
			desc.setText(modelText);

			popUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent _intent = new Intent(mActivity,
							DetailPreviewActivity.class);
					// The detail screen gets the same feed index that filled this popup.
					_intent.putExtra("index", selectedPhoto);
					mActivity.startActivity(_intent);
				}
			});

			// Anchors the popup's bottom centre at the marker point, shifted 10 pixels left.
			MapView.LayoutParams mapParams = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, overlay.getPoint(), -10, 0,
					MapView.LayoutParams.BOTTOM_CENTER);

			// Each added marker recentres the map, so after a batch the last one is in view.
			mMapView.getController().animateTo(overlay.getPoint());
			mMapView.addView(popUp, mapParams);
		} catch (Exception e) {
			CMLog.log("waterchecker", e.getMessage());
		}
	}

	public void cleanOverlay() {
		// Empties the marker list and repopulates, so the overlay reports zero items.
		mOverlays.clear();
		populate();
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p, mapView);

	}

	@Override
	protected boolean onTap(int index) {
		return super.onTap(index);

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the non-shadow pass draws, so markers have no shadow.
		if (!shadow) {
			super.draw(canvas, mapView, false);
		}
	}

}

/*
 * Pin overlay used by MapDetailsActivity: it holds the items added through addOverlay, draws them
 * without shadows and, on a tap, replaces any balloon on the map with one that shows the pin's
 * title and snippet. The balloon's disclosure arrow is hidden, the balloon has no click action,
 * and the map pans to the tapped pin. addOverlay and cleanOverlay call populate after changing
 * mOverlays, so size and createItem stay in step with what is drawn.
 */
package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyItemizedOverlayDetails extends ItemizedOverlay<OverlayItem> {
	
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	/**
	 * Used only to get a layout inflater for the balloon.
	 */
	private Activity mActivity;
	private MapView mMapView;
	
	public MyItemizedOverlayDetails(Drawable defaultMarker,Activity activity,MapView mapView) {
		  // boundCenter puts the center of the icon on the point.
		  super(boundCenter(defaultMarker));
		  mActivity = activity;
		  mMapView = mapView;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
	  return mOverlays.get(i);
	}
	
	public void addOverlay(OverlayItem overlay) {
	    mOverlays.add(overlay);
	    populate();
	}
	
	public void cleanOverlay() {
		mOverlays.clear();
	    populate();
	}
	
	@Override
	public int size() {
	  return mOverlays.size();
	}
	
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		
		// Clears balloons, including the one MapDetailsActivity adds at startup, before the base
		// class hit-tests the tap.
		mMapView.removeAllViews();
		
		return super.onTap(pt, mapView);	
	}
	
	@Override
	protected boolean onTap(int index) {
		
		mMapView.removeAllViews();
		
		OverlayItem item = mOverlays.get(index);
		
		View popUp =  mActivity.getLayoutInflater().inflate(R.layout.popup_message, mMapView, false);
		 
		TextView balloon_item_title = (TextView) popUp.findViewById(R.id.balloon_item_title);
		TextView balloon_item_snippet = (TextView) popUp.findViewById(R.id.balloon_item_snippet);
		ImageView next_img_button =  (ImageView)popUp.findViewById(R.id.disclosure);

		balloon_item_title.setText(item.getTitle());
		balloon_item_snippet.setText(item.getSnippet());
		next_img_button.setVisibility(View.GONE);
		
		// Uses the same placement as MyItemizedOverlay: bottom-center on the point, shifted by -10
		// x and -50 y pixels.
		MapView.LayoutParams mapParams = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				item.getPoint(), -10, -50, MapView.LayoutParams.BOTTOM_CENTER);

		mMapView.getController().animateTo(item.getPoint());
		mMapView.addView(popUp, mapParams);
		return super.onTap(index);	
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		// Skipping the shadow pass draws the markers without shadows.
		if (!shadow) {
			super.draw(canvas, mapView, false);
		}
	}
}

/*
 * Map overlay that holds many pins, one per wave or current reading, shows a balloon for the
 * tapped pin and links that pin to a horizontal list and a details screen. Items live in
 * mOverlays, and addOverlay and cleanOverlay call populate so the base class rereads them through
 * size and createItem. A tap goes first to onTap(GeoPoint), which clears old balloons, and the
 * base class then calls onTap(int) when a pin is hit. The pin's latitude in microdegrees is looked
 * up in MainActivity.hashMapWave or hashMapCurrent to find its index in the passed-in lists and in
 * the list view.
 */
package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.android.waterchecker.feeds.BeanCurrent;
import com.lanvenix.android.waterchecker.feeds.BeanWave;
import com.devsmart.android.ui.HorizontalListView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Activity mActivity;
	private MapView mMapView;
	private HorizontalListView mListView;
	/**
	 * Only the exact string "wave" selects the wave branches in onTap; any other value uses the
	 * current list.
	 */
	private String mType;
	private List<BeanWave> mWaveList;
	private List<BeanCurrent> mCurrentList;
	
	public MyItemizedOverlay(Drawable defaultMarker,Activity activity,MapView mapView,HorizontalListView listView,String type,List<BeanWave> beanWaveList,List<BeanCurrent> beanCurrentList) {
		  // boundCenter sets the marker's bounds so the center of the icon, not its bottom, sits
		  // on each point.
		  super(boundCenter(defaultMarker));
		  mActivity = activity;
		  mMapView = mapView;
		  mListView = listView;
		  mType = type;
		  mCurrentList = beanCurrentList;
		  mWaveList = beanWaveList;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
	  return mOverlays.get(i);
	}
	
	public void addOverlay(OverlayItem overlay) {
	    mOverlays.add(overlay);
	    // populate makes ItemizedOverlay reread size() and createItem() after the list changes;
	    // without it the drawn pins would no longer match mOverlays.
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
		
		// Removing every child view of the map closes any open balloon on each tap, whether or not
		// a pin is hit.
		mMapView.removeAllViews();
		
		return super.onTap(pt, mapView);	
	}
	
	@Override
	protected boolean onTap(int index) {
		
		mMapView.removeAllViews();
		
		// Declared final so that the click listener below can capture it.
		final OverlayItem item = mOverlays.get(index);
		
		View popUp =  mActivity.getLayoutInflater().inflate(R.layout.popup_message, mMapView, false);
		 
		TextView balloon_item_title = (TextView) popUp.findViewById(R.id.balloon_item_title);
		TextView balloon_item_snippet = (TextView) popUp.findViewById(R.id.balloon_item_snippet);
		RelativeLayout balloon_main_layout =  (RelativeLayout)popUp.findViewById(R.id.balloon_main_layout);

		balloon_item_title.setText(item.getTitle());
		balloon_item_snippet.setText(item.getSnippet());

		balloon_main_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mType.equals("wave")) {
					
					// The index lookup uses the latitude alone, so the map must hold an entry for
					// this pin's latitude, and that entry must be a valid position in mWaveList.
					int position = MainActivity.hashMapWave.get(item.getPoint().getLatitudeE6());

					// Passes the reading's fields to DetailsActivity as string-keyed extras, with
					// the type set to "Wave".
					Intent myIntent = new Intent(mActivity,DetailsActivity.class);
					myIntent.putExtra("location",mWaveList.get(position).getmTitle());
					myIntent.putExtra("latitude",mWaveList.get(position).getmLatitude());
					myIntent.putExtra("longitude",mWaveList.get(position).getmLongitude());
					myIntent.putExtra("description",mWaveList.get(position).getmDescription());
					myIntent.putExtra("pin_color_level",mWaveList.get(position).getmPinColorLevel());
					myIntent.putExtra("type","Wave");
					myIntent.putExtra("utc_time",mWaveList.get(position).getmTimestamp());
					myIntent.putExtra("value",mWaveList.get(position).getmWave());
					myIntent.putExtra("image_url",mWaveList.get(position).getmImageUrl());
					myIntent.putExtra("link",mWaveList.get(position).getmLink());
					mActivity.startActivity(myIntent);
				} else {
					
					int position = MainActivity.hashMapCurrent.get(item.getPoint().getLatitudeE6());

					Intent myIntent = new Intent(mActivity,DetailsActivity.class);
					myIntent.putExtra("location",mCurrentList.get(position).getmTitle());
					myIntent.putExtra("latitude",mCurrentList.get(position).getmLatitude());
					myIntent.putExtra("longitude",mCurrentList.get(position).getmLongitude());
					myIntent.putExtra("description",mCurrentList.get(position).getmDescription());
					myIntent.putExtra("pin_color_level",mCurrentList.get(position).getmPinColorLevel());
					myIntent.putExtra("type","Current");
					myIntent.putExtra("utc_time",mCurrentList.get(position).getmTimestamp());
					myIntent.putExtra("value",mCurrentList.get(position).getmCurrent());
					myIntent.putExtra("image_url",mCurrentList.get(position).getmImageUrl());
					myIntent.putExtra("link",mCurrentList.get(position).getmLink());
					mActivity.startActivity(myIntent);
				}
			}
		});
		
		// Selects the same reading in the horizontal list so that the list and the map point at
		// the same item.
		if(mType.equals("wave")) {
			
			int myIndex = MainActivity.hashMapWave.get(item.getPoint().getLatitudeE6());			
			mListView.setSelection(myIndex);
		} else {
			
			int myIndex = MainActivity.hashMapCurrent.get(item.getPoint().getLatitudeE6());
			mListView.setSelection(myIndex);
		}
		
		// Places the balloon bottom-center on the point, shifted by -10 x and -50 y pixels so it
		// sits above the marker.
		MapView.LayoutParams mapParams = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				item.getPoint(), -10, -50, MapView.LayoutParams.BOTTOM_CENTER);

		// Pans the map to the tapped pin before the balloon is attached.
		mMapView.getController().animateTo(item.getPoint());
		mMapView.addView(popUp, mapParams);
		return super.onTap(index);	
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		// Drawing only when shadow is false skips the shadow pass, so the markers appear without
		// shadows.
		if (!shadow) {
			super.draw(canvas, mapView, false);
		}
	}
}

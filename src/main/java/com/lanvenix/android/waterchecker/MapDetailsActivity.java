/*
 * Shows one wave or current reading as a single pin on a map, using the location, coordinates,
 * description, pin level and type taken from the launching intent's extras. onCreate reads the
 * extras, then binds the views, builds the overlay and its popup, attaches the listeners and
 * finally applies the saved map mode, in that order because each step uses fields that an earlier
 * step set. prepareLayerWave or prepareLayerCurrent picks the pin icon and assigns the shared
 * itemizedOverlay field, which prepareMapView then fills. The standard or hybrid choice is stored
 * under the "map_details" preference key and read back each time the activity is created.
 */
package com.lanvenix.android.waterchecker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvenix.android.waterchecker.utils.CMLog;
import com.lanvenix.android.waterchecker.utils.GlobalConstant;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.makeramen.segmented.SegmentedRadioGroup;

import java.util.List;

public class MapDetailsActivity extends MapActivity {
	
	/**
	 * Log tag passed to CMLog when onCreate dumps the extras.
	 */
	private static String TAG = "MapDetailsActivity";
	
	private MapController myMapController;
	private Context mContext;
	private Button back_button;
	private SegmentedRadioGroup map_type_segment;
	private MapView map_view;
	private List<Overlay> mapOverlays;
	/**
	 * Created by prepareLayerWave or prepareLayerCurrent to hold the single pin; it stays null
	 * until one of them runs.
	 */
	private MyItemizedOverlayDetails itemizedOverlay; 
	
	private RadioButton standard_radio_button;
	private RadioButton hybrid_radio_button;
	
	/**
	 * Raw string extras; prepareMapView parses latitude, longitude and pin level as numbers, so
	 * they must hold numeric text.
	 */
	private String _location;
	private String _latitude;
	private String _longitude;
	private String _description;
	private String _pin_color_level; 
	private String _type; 
	
	private Drawable drawable;
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The no-title feature has to be requested before setContentView, so this call comes ahead
	    // of it.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.map_details);
		
		mContext = this;
		
		// getExtras() is used directly, so the activity expects to be started with an intent that
		// carries extras, and the numeric keys must be present for prepareMapView to parse them.
		_location = getIntent().getExtras().getString("location");
		_latitude = getIntent().getExtras().getString("latitude");
		_longitude = getIntent().getExtras().getString("longitude");
		_description = getIntent().getExtras().getString("description");
		_pin_color_level = getIntent().getExtras().getString("pin_color_level");
		_type = getIntent().getExtras().getString("type");
		
		CMLog.log(TAG, "_location:"+_location);
		CMLog.log(TAG, "_latitude:"+_latitude);
		CMLog.log(TAG, "_longitude:"+_longitude);
		CMLog.log(TAG, "_description:"+_description);
		CMLog.log(TAG, "_pin_color_level:"+_pin_color_level);
		CMLog.log(TAG, "_type:"+_type);
		
		// Order matters here: prepareMapView needs map_view from bindWidget, and setMapDisplay
		// runs after setWidgetListener, so when it changes which radio button is checked, the
		// listener also runs, reapplies the same mode and writes it back.
		bindWidget(); 
		prepareMapView();
		setWidgetListener();
		setMapDisplay();
		
	}
	
	private void bindWidget() { 
		back_button =  (Button)findViewById(R.id.back_button);
		map_type_segment = (SegmentedRadioGroup)findViewById(R.id.map_type_segment);
		standard_radio_button = (RadioButton)findViewById(R.id.standard_radio_button);
		hybrid_radio_button = (RadioButton)findViewById(R.id.hybrid_radio_button);
		map_view = (MapView)findViewById(R.id.map_view);
	}
	
	private void prepareMapView() {
		
	    map_view.setSatellite(false);
		map_view.setBuiltInZoomControls(true);
		
		mapOverlays = map_view.getOverlays();
				
 		// The match is case-sensitive: only exactly "Wave" selects the wave icons, and any other
 		// value, such as "Current", selects the current icons.
 		if(_type.equals("Wave")) {
 			prepareLayerWave(_pin_color_level);
 		} else {
 			prepareLayerCurrent(_pin_color_level);
 		}
		
		// Degrees are scaled to integer microdegrees for GeoPoint; for example "13.5" becomes
		// 13500000, and the cast drops anything past the sixth decimal.
		GeoPoint point = new GeoPoint((int)(Double.parseDouble(_latitude)*1E6), (int)(Double.parseDouble(_longitude)*1E6));
		OverlayItem overlayitem = new OverlayItem(point, _location, _description);
		itemizedOverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedOverlay);
		
		myMapController = map_view.getController();
		// The camera centers on this fixed point at zoom level 6 rather than on the pin, so the
		// pin can start away from the center of the view.
		GeoPoint _point = new GeoPoint(13752220, 100493890);
		myMapController.animateTo(_point);
		myMapController.setZoom(6); 
			
		// Preparation for popup message of the pin on the map
		View popUp = this.getLayoutInflater().inflate(
				R.layout.popup_message, map_view, false);

		TextView balloon_item_title = (TextView) popUp
				.findViewById(R.id.balloon_item_title);
		TextView balloon_item_snippet = (TextView) popUp
				.findViewById(R.id.balloon_item_snippet);
		ImageView next_img_button = (ImageView) popUp
				.findViewById(R.id.disclosure);

		balloon_item_title.setText(_location);
		balloon_item_snippet.setText(_description);
		// This popup has no click action, so its disclosure arrow is hidden.
		next_img_button.setVisibility(View.GONE);
		
		// Anchors the popup to the pin's point with bottom-center alignment, shifted by -10 x and
		// -40 y pixels so it sits above the marker.
		MapView.LayoutParams mapParams = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				overlayitem.getPoint(), -10, -40, MapView.LayoutParams.BOTTOM_CENTER);

		// This view stays until a tap on the map reaches MyItemizedOverlayDetails.onTap, which
		// removes all of the map's child views.
		map_view.addView(popUp, mapParams);

	}
	
	private void setWidgetListener() {
		
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Hybrid turns on both satellite imagery and the traffic layer, and standard turns both
		// off; each choice is saved so the next launch restores it.
		map_type_segment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId == R.id.standard_radio_button) {
					map_view.setSatellite(false);
					map_view.setTraffic(false);
					map_view.invalidate();
					GlobalConstant.setPreData("map_details", "standard", mContext);
				} else if(checkedId == R.id.hybrid_radio_button) {
					map_view.setTraffic(true);
					map_view.setSatellite(true);
					map_view.invalidate();
					GlobalConstant.setPreData("map_details", "hybrid", mContext);
				}
			}
		});
		
	}
	
	private void setMapDisplay() {

		// An empty stored value is treated like "standard", which makes standard the default. Any
		// value other than "", "standard" or "hybrid" checks no button and leaves the satellite
		// setting that prepareMapView applied.
		if (GlobalConstant.getPrefData("map_details", mContext).equals("")
				|| GlobalConstant.getPrefData("map_details", mContext)
						.equals("standard")) {
			standard_radio_button.setChecked(true);
			map_view.setSatellite(false);
			map_view.setTraffic(false);
			map_view.invalidate();
		} else if (GlobalConstant.getPrefData("map_details", mContext).equals(
				"hybrid")) {
			hybrid_radio_button.setChecked(true);
			map_view.setTraffic(true);
			map_view.setSatellite(true);
			map_view.invalidate();
		}
		
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Maps pin levels 0 to 4 to the matching wave icon, and any other integer falls back to the
	 * level 1 icon; for example "7" shows wave_1. Non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private void prepareLayerWave(String _pinColorLevel) {
 		switch (Integer.parseInt(_pinColorLevel)) {
		case 0:
			drawable = this.getResources().getDrawable(R.drawable.wave_0);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);
			break;
		case 1:
			drawable = this.getResources().getDrawable(R.drawable.wave_1);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);			
			break;
		case 2:
			drawable = this.getResources().getDrawable(R.drawable.wave_2);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);			
			break;
		case 3:
			drawable = this.getResources().getDrawable(R.drawable.wave_3);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);			
			break;
		case 4:
			drawable = this.getResources().getDrawable(R.drawable.wave_4);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);			
			break;

		default:
			drawable = this.getResources().getDrawable(R.drawable.wave_1);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);			
			break;
		}
	}
	
	/**
	 * Uses the same level-to-icon mapping as prepareLayerWave, with the current icons;
	 * out-of-range levels also fall back to level 1.
	 */
	private void prepareLayerCurrent(String _pinColorLevel) {
 		switch (Integer.parseInt(_pinColorLevel)) {
		case 0:
			drawable = this.getResources().getDrawable(R.drawable.current_0);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);
			break;
		case 1:
			drawable = this.getResources().getDrawable(R.drawable.current_1);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);			
			break;
		case 2:
			drawable = this.getResources().getDrawable(R.drawable.current_2);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);			
			break;
		case 3:
			drawable = this.getResources().getDrawable(R.drawable.current_3);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);			
			break;
		case 4:
			drawable = this.getResources().getDrawable(R.drawable.current_4);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);			
			break;

		default:
			drawable = this.getResources().getDrawable(R.drawable.current_1);
			itemizedOverlay = new MyItemizedOverlayDetails(drawable, this, map_view);			
			break;
		}
	}
	
}

/*
 * Runs the main map screen. On create it shows a loading dialog, binds the widgets, sets up the
 * map and starts a feed load; the feed callback then turns the fetched JSON objects into wave and
 * current beans. The markers, the horizontal strip of cards under the map, the popup balloon and
 * the details launch all share those bean lists and index them by the same list position. A
 * segmented control switches between the wave and current sets by redrawing the markers and
 * swapping the strip's adapter. A repeating timer redraws whichever set is selected, at the
 * interval stored in preferences; it is started after data loads and on each resume, and cancelled
 * on pause.
 */
package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvenix.android.waterchecker.feeds.BeanCurrent;
import com.lanvenix.android.waterchecker.feeds.BeanWave;
import com.lanvenix.android.waterchecker.feeds.FeedParser;
import com.lanvenix.android.waterchecker.feeds.FeedParserCallBack;
import com.lanvenix.android.waterchecker.utils.CMLog;
import com.lanvenix.android.waterchecker.utils.CMUIUtility;
import com.lanvenix.android.waterchecker.utils.GlobalConstant;
import com.lanvenix.android.waterchecker.utils.ImageLoader;
import com.lanvenix.android.waterchecker.utils.Utils;
import com.devsmart.android.ui.HorizontalListView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.makeramen.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MapActivity, which the maps library requires for hosting a MapView, and implements
 * FeedParserCallBack so that FeedParser.feedAll can call didFinishedFeeding once the raw lists are
 * filled.
 */
public class MainActivity extends MapActivity implements FeedParserCallBack {

	private MapView mapView;
	private MapController myMapController;
	/**
	 * Holds whichever overlay prepareLayerWave or prepareLayerCurrent built last; showWave and
	 * showCurrent read it right after each of those calls, so its value only matters within one
	 * loop iteration.
	 */
	private MyItemizedOverlay itemizedOverlay;
	/**
	 * The map's overlay list, fetched once in prepareMapView; the show methods append markers to
	 * it and test it for emptiness before clearing.
	 */
	private List<Overlay> mapOverlays;
	private Button setting_button, sorting_button;

	private Drawable drawable;
	private BeanWave beanWave;
	/**
	 * beanWaveList drives the markers, the strip rows and every click lookup by position. The
	 * header list receives the same bean objects, and beanWaveListPair is rebuilt for each parsed
	 * object to fill allWaveAmazing.
	 */
	private List<BeanWave> beanWaveList, beanWaveHeaderList, beanWaveListPair;
	/**
	 * Maps each wave's latitude, as an int in millionths of a degree, to its index in
	 * beanWaveList. It is static and public, and prepareData replaces it whole.
	 */
	public static HashMap<Integer, Integer> hashMapWave;
	private List<Pair<String, List<BeanWave>>> allWaveAmazing;
	private Pair<String, List<BeanWave>> pairWave;
	/**
	 * Raw wave JSON objects, copied by reference from FeedParser's static list in
	 * didFinishedFeeding.
	 */
	private ArrayList<JSONObject> waveBeanList;

	private ArrayList<JSONObject> currentBeanList;
	private BeanCurrent beanCurrent;
	private List<BeanCurrent> beanCurrentList, beanCurrentHeaderList,
			beanCurrentListPair;
	/**
	 * Same latitude-to-index map as hashMapWave, built over beanCurrentList.
	 */
	public static HashMap<Integer, Integer> hashMapCurrent;

	private List<Pair<String, List<BeanCurrent>>> allCurrentAmazing;
	private Pair<String, List<BeanCurrent>> pairCurrent;

	private TextView under_listview_text;
	private SegmentedRadioGroup wave_current_segment;
	private RadioButton wave_radio_button;
	private HorizontalListView listview;

	/**
	 * Only one timer is referenced at a time; onPause cancels it and clears the field, and
	 * refreshMap assigns a new one.
	 */
	private Timer myTimer;

	private static String TAG = "MainActivity";

	/**
	 * mContext and mActivity both point at this activity so that anonymous listeners and adapters
	 * can pass it to helpers.
	 */
	private Context mContext;
	private ImageLoader imageLoader;
	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, which is why this call comes
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mContext = this;
		mActivity = this;

		// The dialog stays up until didFinishedFeeding hides it, after the first set has been
		// drawn.
		CMUIUtility.showLoadingDialog2(mContext);

		// Widgets must be bound before prepareMapView and setWidgetListener, because both use the
		// fields assigned here.
		this.bindWidget();
		this.prepareMapView();
		this.setWidgetListener();

		// Feeds
		FeedParser.feedAll(mContext, this);

	}

	/**
	 * Looks up every view the screen uses and creates the single image loader that both strip
	 * adapters use for graph images.
	 */
	private void bindWidget() {
		under_listview_text = (TextView) findViewById(R.id.under_listview_text);
		sorting_button = (Button) findViewById(R.id.sorting_button);
		wave_current_segment = (SegmentedRadioGroup) findViewById(R.id.wave_current_segment);
		wave_radio_button = (RadioButton) findViewById(R.id.wave_radio_button);
		setting_button = (Button) findViewById(R.id.setting_button);
		mapView = (MapView) findViewById(R.id.mapView);
		listview = (HorizontalListView) findViewById(R.id.listview);
		imageLoader = new ImageLoader(this);
	}

	/**
	 * Applies the saved map type, turns on the zoom controls and starts at zoom level 3; every
	 * later pan and zoom goes through the controller kept here.
	 */
	private void prepareMapView() {

		// Map configuration
		setMapDisplay();
		mapView.setBuiltInZoomControls(true);
		myMapController = mapView.getController();
		myMapController.setZoom(3);

		// Overlays of the map, filled later with the markers
		mapOverlays = mapView.getOverlays();

	}

	/**
	 * Parses the pin colour level and builds a new overlay whose marker drawable depends on it.
	 * Levels 0 to 4 pick wave_0 to wave_4, and any other integer falls back to wave_1, so "7"
	 * gives wave_1. A non-integer string makes parseInt throw NumberFormatException. Each call
	 * replaces itemizedOverlay, which gives every marker its own overlay.
	 */
	private void prepareLayerWave(String _pinColorLevel) {

		switch (Integer.parseInt(_pinColorLevel)) {
		case 0:
			drawable = this.getResources().getDrawable(R.drawable.wave_0);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "wave", beanWaveList, beanCurrentList);
			break;
		case 1:
			drawable = this.getResources().getDrawable(R.drawable.wave_1);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "wave", beanWaveList, beanCurrentList);
			break;
		case 2:
			drawable = this.getResources().getDrawable(R.drawable.wave_2);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "wave", beanWaveList, beanCurrentList);
			break;
		case 3:
			drawable = this.getResources().getDrawable(R.drawable.wave_3);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "wave", beanWaveList, beanCurrentList);
			break;
		case 4:
			drawable = this.getResources().getDrawable(R.drawable.wave_4);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "wave", beanWaveList, beanCurrentList);
			break;
		default:
			drawable = this.getResources().getDrawable(R.drawable.wave_1);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "wave", beanWaveList, beanCurrentList);
			break;
		}

	}

	/**
	 * Mirrors prepareLayerWave for currents: levels 0 to 4 pick current_0 to current_4, any other
	 * integer gives current_1, and the overlay is built with the type string "current".
	 */
	private void prepareLayerCurrent(String _pinColorLevel) {
		switch (Integer.parseInt(_pinColorLevel)) {
		case 0:
			drawable = this.getResources().getDrawable(R.drawable.current_0);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "current", beanWaveList, beanCurrentList);
			break;
		case 1:
			drawable = this.getResources().getDrawable(R.drawable.current_1);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "current", beanWaveList, beanCurrentList);
			break;
		case 2:
			drawable = this.getResources().getDrawable(R.drawable.current_2);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "current", beanWaveList, beanCurrentList);
			break;
		case 3:
			drawable = this.getResources().getDrawable(R.drawable.current_3);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "current", beanWaveList, beanCurrentList);
			break;
		case 4:
			drawable = this.getResources().getDrawable(R.drawable.current_4);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "current", beanWaveList, beanCurrentList);
			break;
		default:
			drawable = this.getResources().getDrawable(R.drawable.current_1);
			itemizedOverlay = new MyItemizedOverlay(drawable, this, mapView,
					listview, "current", beanWaveList, beanCurrentList);
			break;

		}
	}

	private void setWidgetListener() {
		sorting_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String waterType;

				// The sorting screen learns which set to sort from the "waterType" extra: "Wave"
				// when the wave radio button is checked, "Current" otherwise.
				if (wave_radio_button.isChecked()) {
					waterType = "Wave";
					Intent myIntent = new Intent(getApplicationContext(),
							SortingActivity.class);
					myIntent.putExtra("waterType", waterType);
					Log.e(TAG, "IF WaterType:" + waterType);
					startActivity(myIntent);
				} else {
					waterType = "Current";
					Intent myIntent = new Intent(getApplicationContext(),
							SortingActivity.class);
					myIntent.putExtra("waterType", waterType);
					Log.e(TAG, "ELSE WaterType:" + waterType);
					startActivity(myIntent);
				}

			}
		});
		wave_current_segment
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching sets depends on the connection check. When offline, only an
						// alert is shown, and neither the markers nor the strip are rebuilt.
						if (Utils.isOnline(mContext)) {
							if (checkedId == R.id.wave_radio_button) {
								// Passing true re-centres and zooms the map; the adapter swap
								// comes next so strip positions line up with the markers just
								// drawn.
								showWave(true);
								prepareListWave();
							} else {
								showCurrent(true);
								prepareListCurrent();
							}
						} else {
							Utils.altDialogSplash("",
									getResources().getString(
											R.string.alert_message), mActivity);
						}

					}
				});

		setting_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getApplicationContext(),
						SettingActivity.class);
				startActivity(myIntent);

			}
		});
	}

	/**
	 * Removes all overlays and map child views, such as an open balloon, then adds one marker per
	 * wave bean. Each latitude and longitude string is multiplied by 1E6 and truncated to int, so
	 * "13.5" becomes 13500000. When isSpanned is true the map is re-centred afterwards; timer
	 * redraws pass false and leave the user's view alone.
	 */
	private void showWave(boolean isSpanned) {
		under_listview_text.setText("Wave");
		// The clear runs only when the list from prepareMapView already holds markers; on the
		// first draw there is nothing to remove.
		if (!mapOverlays.isEmpty()) {
			mapView.getOverlays().clear();
			mapView.removeAllViews();
		}
		for (int i = 0; i < beanWaveList.size(); i++) {
			GeoPoint point = new GeoPoint(
					(int) (Double.parseDouble(beanWaveList.get(i)
							.getmLatitude()) * 1E6),
					(int) (Double.parseDouble(beanWaveList.get(i)
							.getmLongitude()) * 1E6));
			OverlayItem overlayitem = new OverlayItem(point, beanWaveList
					.get(i).getmTitle(), beanWaveList.get(i).getmDescription());

			// Must run before addOverlay, because it replaces itemizedOverlay with a new overlay
			// carrying this bean's pin drawable.
			prepareLayerWave(beanWaveList.get(i).getmPinColorLevel());

			itemizedOverlay.addOverlay(overlayitem);

			// Each iteration appends its own single-item overlay, so the map ends up with one
			// overlay per bean.
			mapOverlays.add(itemizedOverlay);

		}

		if (isSpanned) {
			animateToSpanWave();
		}

	}

	/**
	 * Same steps as showWave over beanCurrentList with the current pin drawables. Both methods
	 * clear the map first, so after either returns only one set is drawn.
	 */
	private void showCurrent(boolean isSpanned) {
		under_listview_text.setText("Current");
		if (!mapOverlays.isEmpty()) {
			mapView.getOverlays().clear();
			mapView.removeAllViews();
		}

		for (int i = 0; i < beanCurrentList.size(); i++) {
			GeoPoint point = new GeoPoint(
					(int) (Double.parseDouble(beanCurrentList.get(i)
							.getmLatitude()) * 1E6),
					(int) (Double.parseDouble(beanCurrentList.get(i)
							.getmLongitude()) * 1E6));
			OverlayItem overlayitem = new OverlayItem(point, beanCurrentList
					.get(i).getmTitle(), beanCurrentList.get(i)
					.getmDescription());

			prepareLayerCurrent(beanCurrentList.get(i).getmPinColorLevel());

			itemizedOverlay.addOverlay(overlayitem);

			mapOverlays.add(itemizedOverlay);

		}

		if (isSpanned) {
			animateToSpanCurrent();
		}

	}

	/**
	 * Reads the "map_setting" preference, treating an empty string as 1. Value 1 gives the plain
	 * map, 2 satellite, 3 satellite with traffic, and any other number turns satellite off while
	 * leaving traffic as it was. A non-numeric value makes parseInt throw. It runs on create and
	 * again on every resume, so a changed preference takes effect when the screen comes back.
	 */
	private void setMapDisplay() {
		// Map Display
		int mapType;

		if (GlobalConstant.getPrefData("map_setting", this).equals("")) {
			mapType = 1;
		} else {
			mapType = Integer.parseInt(GlobalConstant.getPrefData("map_setting",
					this));
		}

		switch (mapType) {
		case 1:
			// Default map
			mapView.setSatellite(false);
			mapView.setTraffic(false);
			mapView.invalidate();
			break;
		case 2:
			// Satellite
			mapView.setSatellite(true);
			mapView.setTraffic(false);
			mapView.invalidate();
			break;
		case 3:
			// Traffic
			mapView.setTraffic(true);
			mapView.setSatellite(true);
			mapView.invalidate();
			break;
		default:
			mapView.setSatellite(false);
			mapView.invalidate();
			break;
		}
	}

	/**
	 * Turns the raw JSON objects into beans, builds the timestamp-keyed pair lists, fills both
	 * latitude index maps and starts the refresh timer. When an object lacks a key, JSONException
	 * stops its setters partway; that bean is left out of the main and header lists, but a pair is
	 * still added for it. Any other failure, such as a null raw list or an unparsable latitude
	 * while building the index maps, reaches the outer catch.
	 */
	private void prepareData() {

		// Create Bean and Set Data from each keys.

		try {
			// Every list is created fresh here, so a second feed replaces the earlier data instead
			// of adding to it.
			beanWaveHeaderList = new ArrayList<BeanWave>();
			beanCurrentHeaderList = new ArrayList<BeanCurrent>();
			beanWaveList = new ArrayList<BeanWave>();
			beanCurrentList = new ArrayList<BeanCurrent>();
			allWaveAmazing = new ArrayList<Pair<String, List<BeanWave>>>();
			allCurrentAmazing = new ArrayList<Pair<String, List<BeanCurrent>>>();
			int i;
			for (i = 0; i < waveBeanList.size(); i++) {
				beanWave = new BeanWave();

				beanWaveListPair = new ArrayList<BeanWave>();
				try {
					beanWave.setmTimestamp(waveBeanList.get(i).getString(
							GlobalConstant.TAG_WAVE_TIMESTAMP));
					beanWave.setmTitle(waveBeanList.get(i).getString(
							GlobalConstant.TAG_WAVE_TITLE));
					beanWave.setmDescription(waveBeanList.get(i).getString(
							GlobalConstant.TAG_WAVE_DESC));
					beanWave.setmLatitude(waveBeanList.get(i).getString(
							GlobalConstant.TAG_WAVE_LATITUDE));
					beanWave.setmLongitude(waveBeanList.get(i).getString(
							GlobalConstant.TAG_WAVE_LONGITUDE));
					beanWave.setmGraphurl(waveBeanList.get(i).getString(
							GlobalConstant.TAG_WAVE_GRAPH_URL));
					beanWave.setmGraphurlHighlight(waveBeanList.get(i)
							.getString(
									GlobalConstant.TAG_WAVE_GRAPH_URL_HIGHLIGHT));
					beanWave.setmWave(waveBeanList.get(i).getString(
							GlobalConstant.TAG_WAVE_WAVE));
					beanWave.setmPinColorLevel(waveBeanList.get(i).getString(
							GlobalConstant.TAG_WAVE_PIN_COLOR_LEVEL));
					beanWave.setmImageUrl(waveBeanList.get(i).getString(
							GlobalConstant.TAG_WAVE_IMAGE_URL));
					beanWave.setmLink(waveBeanList.get(i).getString(
							GlobalConstant.TAG_WAVE_LINK));

					beanWaveList.add(beanWave);
					beanWaveHeaderList.add(beanWave);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// The pair's list receives the current bean once for each bean accepted so far.
				// With three accepted waves, the third pair holds three references to that same
				// third bean.
				for (int j = 0; j < beanWaveHeaderList.size(); j++) {
					beanWaveListPair.add(beanWave);
				}
				pairWave = new Pair<String, List<BeanWave>>(beanWave
						.getmTimestamp(), beanWaveListPair);
				allWaveAmazing.add(pairWave);

			}
			for (i = 0; i < currentBeanList.size(); i++) {
				beanCurrent = new BeanCurrent();

				beanCurrentListPair = new ArrayList<BeanCurrent>();
				try {
					beanCurrent.setmTimestamp(currentBeanList.get(i).getString(
							GlobalConstant.TAG_CURRENT_TIMESTAMP));
					beanCurrent.setmTitle(currentBeanList.get(i).getString(
							GlobalConstant.TAG_CURRENT_TITLE));
					beanCurrent.setmDescription(currentBeanList.get(i)
							.getString(GlobalConstant.TAG_CURRENT_DESC));
					beanCurrent.setmLatitude(currentBeanList.get(i).getString(
							GlobalConstant.TAG_CURRENT_LATITUDE));
					beanCurrent.setmLongitude(currentBeanList.get(i).getString(
							GlobalConstant.TAG_CURRENT_LONGITUDE));
					beanCurrent.setmGraphurl(currentBeanList.get(i).getString(
							GlobalConstant.TAG_CURRENT_GRAPH_URL));
					beanCurrent
							.setmGraphurlHighlight(currentBeanList.get(i)
									.getString(
											GlobalConstant.TAG_CURRENT_GRAPH_URL_HIGHLIGHT));
					beanCurrent.setmCurrent(currentBeanList.get(i).getString(
							GlobalConstant.TAG_CURRENT_CURRENT));
					beanCurrent.setmPinColorLevel(currentBeanList.get(i)
							.getString(
									GlobalConstant.TAG_CURRENT_PIN_COLOR_LEVEL));
					beanCurrent.setmImageUrl(currentBeanList.get(i).getString(
							GlobalConstant.TAG_CURRENT_IMAGE_URL));
					beanCurrent.setmLink(currentBeanList.get(i).getString(
							GlobalConstant.TAG_CURRENT_LINK));

					beanCurrentList.add(beanCurrent);
					beanCurrentHeaderList.add(beanCurrent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				for (int j = 0; j < beanCurrentHeaderList.size(); j++) {
					beanCurrentListPair.add(beanCurrent);
				}
				pairCurrent = new Pair<String, List<BeanCurrent>>(
						beanCurrent.getmTimestamp(),
						beanCurrentListPair);
				allCurrentAmazing.add(pairCurrent);

			}

			// Create HashMap for prepare animation
			this.prepareLatLonHashMapCurrent(beanCurrentList);
			// Both index maps are built before refreshMap starts the timer, whose first run has
			// zero delay.
			this.prepareLatLonHashMapWave(beanWaveList);

			// Refresh Map using time interval setting.
			refreshMap(GlobalConstant.getPrefData("time_interval_value", this));
		} catch (Exception ex) {
			// Nothing of a failed load is drawn, so no later redraw meets the same bad value.
			beanWaveList.clear();
			beanCurrentList.clear();
			// The dialog's OK button finishes the activity, so a failed load ends this screen.
			this.showConnectionFailedDialog();
		}

	}

	/**
	 * Shows a one-button dialog whose OK closes this activity.
	 */
	public void showConnectionFailedDialog() {
		AlertDialog.Builder connectionDialog = new AlertDialog.Builder(this);
		connectionDialog.setTitle("Connection Failed.");
		connectionDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

		connectionDialog.show();
	}

	/**
	 * Callback from FeedParser. It takes the static raw lists, builds the beans, draws the wave
	 * set with the default span and attaches the wave adapter. Only after that does it hide the
	 * loading dialog, so the dialog covers the first draw.
	 */
	@Override
	public void didFinishedFeeding() {
		waveBeanList = FeedParser.waveBeanList;
		currentBeanList = FeedParser.currentBeanList;

		this.prepareData();

		showWave(true);
		prepareListWave();

		CMUIUtility.hideLoadingDialog(mContext);
	}

	/**
	 * Clears the selected flag on every bean of both sets; the click handler then sets one, so at
	 * most one card shows its highlight graph.
	 */
	private void resetSelectStatus() {
		for (int i = 0; i < beanWaveList.size(); i++) {
			beanWaveList.get(i).setSelected(false);
		}
		for (int i = 0; i < beanCurrentList.size(); i++) {
			beanCurrentList.get(i).setSelected(false);
		}
	}

	/**
	 * Points the strip at the wave adapter and sets a click handler that pans to the tapped wave,
	 * opens its balloon and highlights its card. Positions index beanWaveList directly, the same
	 * list that getCount reports.
	 */
	private void prepareListWave() {
		listview.setAdapter(mHorizotalWaveAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				resetSelectStatus();
				animateToPoint(beanWaveList.get(position).getmLatitude(),
						beanWaveList.get(position).getmLongitude(),
						beanWaveList.get(position).getmTitle(),
						beanWaveList.get(position).getmDescription(), position);
				beanWaveList.get(position).setSelected(true);
				// Makes getView rebind the visible rows, so each card reloads its graph and only
				// the selected one uses the highlight URL.
				mHorizotalWaveAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Same wiring as prepareListWave, using the current adapter and beanCurrentList.
	 */
	private void prepareListCurrent() {
		listview.setAdapter(mHorizotalCurrentAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				resetSelectStatus();

				animateToPoint(
						beanCurrentList.get(position).getmLatitude(),
						beanCurrentList.get(position).getmLongitude(),
						beanCurrentList.get(position).getmTitle(),
						beanCurrentList.get(position).getmDescription(),
						position);
				beanCurrentList.get(position).setSelected(true);
				mHorizotalCurrentAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Pans to a fixed point, given in millionths of a degree like every GeoPoint here, and sets
	 * zoom 6; neither the bean coordinates nor the min and max helpers below are consulted.
	 */
	private void animateToSpanWave() {

		// Animate Map View to Thailand
		GeoPoint point = new GeoPoint(13752220, 100493890);
		myMapController.animateTo(point);
		myMapController.setZoom(6);

	}

	/**
	 * Same fixed centre and zoom 6 as animateToSpanWave.
	 */
	private void animateToSpanCurrent() {

		// Animate Map View to Thailand
		GeoPoint point = new GeoPoint(13752220, 100493890);
		myMapController.animateTo(point);
		myMapController.setZoom(6);
	}

	/**
	 * Removes any existing balloon, pans to the given coordinates and attaches a balloon view
	 * anchored there that shows the title and description. The click listener captures position
	 * and looks up the full bean when the balloon is tapped; it chooses the wave or current list
	 * by which radio button is checked at tap time, not when the balloon was built.
	 */
	private void animateToPoint(String _lat, String _lng, String _title,
			String _description, final int position) {
		// Clearing child views first keeps at most one balloon on the map.
		mapView.removeAllViews();

		GeoPoint point = new GeoPoint(
				(int) (Double.parseDouble(_lat) * 1E6),
				(int) (Double.parseDouble(_lng) * 1E6));

		myMapController.animateTo(point);
		mapView.invalidate();

		// Pop Up
		OverlayItem overlayitem = new OverlayItem(point, "", "");

		// Layout Inflater
		LayoutInflater inflater = getLayoutInflater();
		View popUp = inflater.inflate(R.layout.popup_message, mapView, false);

		// Text Views
		TextView balloon_item_title = (TextView) popUp
				.findViewById(R.id.balloon_item_title);
		TextView balloon_item_snippet = (TextView) popUp
				.findViewById(R.id.balloon_item_snippet);

		balloon_item_title.setText(_title);
		balloon_item_snippet.setText(_description);

		// Listener for the complete view
		popUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The details screen receives every field as a string extra. image_url and link
				// are concatenated onto an empty string, so a null value arrives as the text
				// "null".
				if (wave_radio_button.isChecked()) {
					Intent myIntent = new Intent(mContext,
							DetailsActivity.class);
					myIntent.putExtra("location", beanWaveList.get(position)
							.getmTitle());
					myIntent.putExtra("latitude", beanWaveList.get(position)
							.getmLatitude());
					myIntent.putExtra("longitude", beanWaveList.get(position)
							.getmLongitude());
					myIntent.putExtra("description", beanWaveList
							.get(position).getmDescription());
					myIntent.putExtra("pin_color_level", beanWaveList
							.get(position).getmPinColorLevel());
					myIntent.putExtra("type", "Wave");
					myIntent.putExtra("utc_time", beanWaveList.get(position)
							.getmTimestamp());
					myIntent.putExtra("value", beanWaveList.get(position)
							.getmWave());
					myIntent.putExtra(
							"image_url",
							""
									+ beanWaveList.get(position).getmImageUrl());
					myIntent.putExtra(
							"link",
							""
									+ beanWaveList.get(position).getmLink());
					startActivity(myIntent);
				} else {
					Intent myIntent = new Intent(mContext,
							DetailsActivity.class);
					myIntent.putExtra("location", beanCurrentList
							.get(position).getmTitle());
					myIntent.putExtra("latitude", beanCurrentList
							.get(position).getmLatitude());
					myIntent.putExtra("longitude", beanCurrentList
							.get(position).getmLongitude());
					myIntent.putExtra("description", beanCurrentList.get(
							position).getmDescription());
					myIntent.putExtra("pin_color_level", beanCurrentList.get(
							position).getmPinColorLevel());
					myIntent.putExtra("type", "Current");
					myIntent.putExtra("utc_time", beanCurrentList.get(position)
							.getmTimestamp());
					myIntent.putExtra("value", beanCurrentList.get(position)
							.getmCurrent());
					myIntent.putExtra("image_url", ""
							+ beanCurrentList.get(position).getmImageUrl());
					myIntent.putExtra("link", ""
							+ beanCurrentList.get(position).getmLink());
					startActivity(myIntent);
				}

			}

		});

		// register the complete View to Map View
		MapView.LayoutParams mapParams = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				overlayitem.getPoint(), 0, -30, MapView.LayoutParams.BOTTOM_CENTER);
		// Offsets 0 and -30 with BOTTOM_CENTER put the balloon's bottom edge 30 pixels above the
		// point, so it sits over the marker.
		mapView.addView(popUp, mapParams);

	}

	/**
	 * Returns the largest latitude by a linear scan that parses each string as a double; latitudes
	 * "10.5", "13.7", "12.0" give 13.7. An empty list throws IndexOutOfBoundsException from
	 * get(0), and a non-numeric string throws NumberFormatException.
	 */
	public double getMaxLatitudeWave(List<BeanWave> _latWave) {
		double maxValue = Double.parseDouble(_latWave.get(0).getmLatitude());
		for (int i = 1; i < _latWave.size(); i++) {
			if (Double.parseDouble(_latWave.get(i).getmLatitude()) > maxValue) {
				maxValue = Double.parseDouble(_latWave.get(i).getmLatitude());
			}
		}
		return maxValue;
	}

	/**
	 * Same scan as getMaxLatitudeWave but keeps the smallest latitude, so "10.5", "13.7", "12.0"
	 * give 10.5.
	 */
	public double getMinLatitudeWave(List<BeanWave> _lngWave) {
		double minValue = Double.parseDouble(_lngWave.get(0).getmLatitude());
		for (int i = 1; i < _lngWave.size(); i++) {
			if (Double.parseDouble(_lngWave.get(i).getmLatitude()) < minValue) {
				minValue = Double.parseDouble(_lngWave.get(i).getmLatitude());
			}
		}
		return minValue;
	}

	/**
	 * Same scan over longitudes, keeping the smallest.
	 */
	public double getMinLongitudeWave(List<BeanWave> _lngWave) {
		double minValue = Double.parseDouble(_lngWave.get(0).getmLongitude());
		for (int i = 1; i < _lngWave.size(); i++) {
			if (Double.parseDouble(_lngWave.get(i).getmLongitude()) < minValue) {
				minValue = Double.parseDouble(_lngWave.get(i).getmLongitude());
			}
		}
		return minValue;
	}

	/**
	 * Same scan over longitudes, keeping the largest.
	 */
	public double getMaxLongitudeWave(List<BeanWave> _latWave) {
		double maxValue = Double.parseDouble(_latWave.get(0).getmLongitude());
		for (int i = 1; i < _latWave.size(); i++) {
			if (Double.parseDouble(_latWave.get(i).getmLongitude()) > maxValue) {
				maxValue = Double.parseDouble(_latWave.get(i).getmLongitude());
			}
		}
		return maxValue;
	}

	/**
	 * Largest latitude among current beans, with the same empty-list and parse failures as the
	 * wave versions.
	 */
	public double getMaxLatitudeCurrent(List<BeanCurrent> _latCur) {
		double maxValue = Double.parseDouble(_latCur.get(0).getmLatitude());
		for (int i = 1; i < _latCur.size(); i++) {
			if (Double.parseDouble(_latCur.get(i).getmLatitude()) > maxValue) {
				maxValue = Double.parseDouble(_latCur.get(i).getmLatitude());
			}
		}
		return maxValue;
	}

	/**
	 * Smallest latitude among current beans.
	 */
	public double getMinLatitudeCurrent(List<BeanCurrent> _lngCur) {
		double minValue = Double.parseDouble(_lngCur.get(0).getmLatitude());
		for (int i = 1; i < _lngCur.size(); i++) {
			if (Double.parseDouble(_lngCur.get(i).getmLatitude()) < minValue) {
				minValue = Double.parseDouble(_lngCur.get(i).getmLatitude());
			}
		}
		return minValue;
	}

	/**
	 * Largest longitude among current beans.
	 */
	public double getMaxLongitudeCurrent(List<BeanCurrent> _latCur) {
		double maxValue = Double.parseDouble(_latCur.get(0).getmLongitude());
		for (int i = 1; i < _latCur.size(); i++) {
			if (Double.parseDouble(_latCur.get(i).getmLongitude()) > maxValue) {
				maxValue = Double.parseDouble(_latCur.get(i).getmLongitude());
			}
		}
		return maxValue;
	}

	/**
	 * Smallest longitude among current beans.
	 */
	public double getMinLongitudeCurrent(List<BeanCurrent> _lngCur) {
		double minValue = Double.parseDouble(_lngCur.get(0).getmLongitude());
		for (int i = 1; i < _lngCur.size(); i++) {
			if (Double.parseDouble(_lngCur.get(i).getmLongitude()) < minValue) {
				minValue = Double.parseDouble(_lngCur.get(i).getmLongitude());
			}
		}
		return minValue;
	}

	/**
	 * Rebuilds the static map from integer latitude to list position, computing keys with the same
	 * multiply-by-1E6-and-truncate as the marker GeoPoints, so the values match. Two beans whose
	 * latitudes truncate to the same int share a key, and the later position overwrites the
	 * earlier one.
	 */
	public void prepareLatLonHashMapCurrent(List<BeanCurrent> _cur) {
		hashMapCurrent = new HashMap<Integer, Integer>();

		for (int i = 0; i < _cur.size(); i++) {
			hashMapCurrent.put(
					(int) (Double.parseDouble(_cur.get(i).getmLatitude()) * 1E6),
					i);
		}
	}

	/**
	 * Builds hashMapWave the same way from the wave beans.
	 */
	public void prepareLatLonHashMapWave(List<BeanWave> _wave) {
		hashMapWave = new HashMap<Integer, Integer>();

		for (int i = 0; i < _wave.size(); i++) {
			hashMapWave.put(
					(int) (Double.parseDouble(_wave.get(i).getmLatitude()) * 1E6),
					i);
		}
	}

	/**
	 * Starts a timer that redraws the selected set without re-spanning, first at once and then
	 * every interval seconds. An empty preference means 45 seconds, a period of 45000 ms. If
	 * either bean list is still null, as before prepareData has run, nothing is scheduled.
	 */
	private void refreshMap(String _timeDelayed) {

		if (beanWaveList == null || beanCurrentList == null) {
			CMLog.log(TAG, "DO NOTHING");
		} else {
			long timeDelayed;

			if (_timeDelayed.equals("")) {
				timeDelayed = 45;
			} else {
				// parseLong throws on a non-numeric preference, and Timer.schedule throws
				// IllegalArgumentException for a period of zero or less.
				timeDelayed = Long.parseLong(_timeDelayed);
			}

			myTimer = new Timer();
			final long delay = timeDelayed;
			myTimer.schedule(new TimerTask() {

				public void run() {
					// Timer tasks run on a background thread, so the redraw is posted to the UI
					// thread, where the map and views may be changed.
					runOnUiThread(new Runnable() {
						public void run() {

							if (wave_radio_button.isChecked()) {
								showWave(false);
								CMLog.log(TAG, "Wave time:" + delay);
							} else {
								showCurrent(false);
								CMLog.log(TAG, "Current time:" + delay);
							}

						}
					});
				}
			}, 0, 1000 * timeDelayed);

		}
	}

	/**
	 * Required by MapActivity; returning false reports that no route is displayed.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Reapplies the map type and starts a new refresh timer each time the screen returns,
	 * replacing the one cancelled in onPause.
	 */
	@Override
	public void onResume() {

		super.onResume();
		setMapDisplay();
		refreshMap(GlobalConstant.getPrefData("time_interval_value", this));
	}

	/**
	 * Cancels the timer so no redraws run while the screen is hidden, and clears the field so a
	 * second pause does nothing.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
	}

	/**
	 * Back finishes this activity directly and consumes the key; all other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean stat;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			/* Finish the application when user pressed back button */
			this.finish();

			stat = true;
		} else {
			stat = super.onKeyDown(keyCode, event);
		}

		return stat;
	}

	/**
	 * Adapter for the wave card strip. Each row shows the timestamp minus its last three
	 * characters, the title and description joined by a colon, and a graph image chosen by the
	 * bean's selected flag. Rows are reused through a view holder kept in the tag. getItem returns
	 * null and getItemId returns 0, so click handlers index beanWaveList themselves.
	 */
	private BaseAdapter mHorizotalWaveAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolderWave holderWave;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.row_wave_horizontal_data, null);

				holderWave = new ViewHolderWave();
				holderWave.waveTimeStamp = (TextView) convertView
						.findViewById(R.id.time_stamp);
				holderWave.waveTitleText = (TextView) convertView
						.findViewById(R.id.title);
				holderWave.waveImage = (ImageView) convertView
						.findViewById(R.id.image);
				holderWave.waveLayoutInner = (LinearLayout) convertView
						.findViewById(R.id.row_wave_layout_inner);
				// The inner layout is sized only when a row is first inflated; these raw values go
				// straight into the layout params, so they are pixels.
				holderWave.waveLayoutInner.getLayoutParams().width = 250;
				holderWave.waveLayoutInner.getLayoutParams().height = 150;
				convertView.setTag(holderWave);
			} else {
				holderWave = (ViewHolderWave) convertView.getTag();
			}

			// Drops the last three characters, so "10:15:30" shows as "10:15"; a timestamp shorter
			// than three characters throws StringIndexOutOfBoundsException.
			holderWave.waveTimeStamp.setText(beanWaveList.get(position)
					.getmTimestamp()
					.substring(
							0,
							beanWaveList.get(position).getmTimestamp()
									.length() - 3));
			holderWave.waveTitleText.setText(beanWaveList.get(position)
					.getmTitle() + ":"
					+ beanWaveList.get(position).getmDescription());

			// The selected flag set by the strip's click handler picks the highlight graph URL for
			// that one card.
			if (beanWaveList.get(position).isSelected()) {
				imageLoader.loadImage(beanWaveList.get(position)
						.getmGraphurlHighlight(), holderWave.waveImage);
			} else {
				imageLoader.loadImage(beanWaveList.get(position).getmGraphurl(),
						holderWave.waveImage);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public int getCount() {

			// Reads beanWaveList, so the adapter must not be attached before prepareData has
			// created the list.
			return beanWaveList.size();
		}

		class ViewHolderWave {
			LinearLayout waveLayoutInner;
			TextView waveTimeStamp;
			TextView waveTitleText;
			ImageView waveImage;

		}
	};

	/**
	 * Same row binding as the wave adapter, over beanCurrentList with the current row layout. If
	 * casting a recycled view's tag throws, that view is returned as it is, without new data.
	 */
	private BaseAdapter mHorizotalCurrentAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolderCurrent holderCurrent;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.row_current_horizontal_data, null);

				holderCurrent = new ViewHolderCurrent();
				holderCurrent.currentTimeStamp = (TextView) convertView
						.findViewById(R.id.time_stamp);
				holderCurrent.currentTitleText = (TextView) convertView
						.findViewById(R.id.title);
				holderCurrent.currentImage = (ImageView) convertView
						.findViewById(R.id.image);

				holderCurrent.curentLayoutInner = (LinearLayout) convertView
						.findViewById(R.id.row_current_layout_inner);
				holderCurrent.curentLayoutInner.getLayoutParams().height = 150;
				holderCurrent.curentLayoutInner.getLayoutParams().width = 250;
				convertView.setTag(holderCurrent);
			}

			else {
				try {
					holderCurrent = (ViewHolderCurrent) convertView.getTag();
				} catch (Exception e) {
					return convertView;
				}
			}

			// Same three-character trim as the wave rows, with the same failure on very short
			// timestamps.
			holderCurrent.currentTimeStamp.setText(beanCurrentList
					.get(position)
					.getmTimestamp()
					.substring(
							0,
							beanCurrentList.get(position).getmTimestamp()
									.length() - 3));
			holderCurrent.currentTitleText
					.setText(beanCurrentList.get(position).getmTitle() + ":"
							+ beanCurrentList.get(position).getmDescription());

			if (beanCurrentList.get(position).isSelected()) {
				imageLoader
						.loadImage(beanCurrentList.get(position)
								.getmGraphurlHighlight(),
								holderCurrent.currentImage);
			} else {
				imageLoader.loadImage(beanCurrentList.get(position)
						.getmGraphurl(), holderCurrent.currentImage);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public int getCount() {

			// Reads beanCurrentList, which prepareData must have created before the adapter is
			// attached.
			return beanCurrentList.size();
		}

		class ViewHolderCurrent {
			LinearLayout curentLayoutInner;
			TextView currentTimeStamp;
			TextView currentTitleText;
			ImageView currentImage;

		}

	};

	/**
	 * Opens the image upload screen. The public method taking a View is the form Android requires
	 * for a click handler named in layout XML.
	 */
	public void onClickUploadImage(View v) {
		Intent intent = new Intent(this, ImageUploadActivity.class);
		startActivity(intent);

	}
	
	/**
	 * Opens the CCTV list screen, using the same click-handler signature.
	 */
	public void onClickCCTV(View V){
		Intent intent = new Intent(this, CCTVListActivity.class);
		startActivity(intent);
	}

}

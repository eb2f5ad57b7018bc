/*
 * Shows either wave or current readings from a feed as a list that can switch between a level
 * ordering and a time ordering. onCreate reads the "waterType" extra and labels the level button
 * to match. When online, it then asks FeedParser for the matching feed, with this activity as the
 * FeedParserCallBack. didFinishedFeeding turns FeedParser's static JSON lists into bean lists,
 * attaches the matching adapter and shows the time ordering first. The static item lists are
 * shared with the static nested adapters: switching ordering swaps which list they reference and
 * notifies the adapter. Tapping a row starts DetailsActivity with that row's fields as extras.
 */
package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvenix.android.waterchecker.feeds.BeanCurrent;
import com.lanvenix.android.waterchecker.feeds.BeanWave;
import com.lanvenix.android.waterchecker.feeds.FeedParser;
import com.lanvenix.android.waterchecker.feeds.FeedParserCallBack;
import com.lanvenix.android.waterchecker.utils.GlobalConstant;
import com.lanvenix.android.waterchecker.utils.Utils;
import com.makeramen.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FeedParserCallBack so that it can be handed to FeedParser, and didFinishedFeeding is
 * where the fetched lists are consumed.
 */
public class SortingActivity extends Activity implements FeedParserCallBack {
	/**
	 * "Wave" selects the wave path everywhere in this class, and any other value selects the
	 * current path; the same string is also shown as the back button's label.
	 */
	private String waterType;
	private Context mContext;
	private Activity mActivity;
	private ListView sort_list;
	private SegmentedRadioGroup type_segment;
	private RadioButton radioBtn;
	private Button back_button;
	/**
	 * Static so that the static adapter classes can read them without an outer instance; getCount
	 * and getView read whatever list is assigned here at call time. Both start empty, so an
	 * adapter shows zero rows until a sort list is swapped in.
	 */
	static List<BeanWave> waveItemList = new ArrayList<BeanWave>();
	static List<BeanCurrent> currentItemList = new ArrayList<BeanCurrent>();
	/**
	 * Raw JSON rows copied by reference from FeedParser, one list per ordering; bean lists are
	 * built from them.
	 */
	private ArrayList<JSONObject> levelCurrentBeanList;
	private ArrayList<JSONObject> levelWaveBeanList;
	private ArrayList<JSONObject> timeCurrentBeanList;
	private ArrayList<JSONObject> timeWaveBeanList;
	/**
	 * Bean lists built from the JSON rows, in the same order; showSortByTime and showSortByLevel
	 * assign these to the static item lists.
	 */
	private List<BeanWave> levelWaveSortList;
	private List<BeanWave> timeWaveSortList;
	private List<BeanCurrent> levelCurrentSortList;
	private List<BeanCurrent> timeCurrentSortList;
	/**
	 * Scratch references to the bean being filled in by the conversion loops; each iteration
	 * assigns a new object.
	 */
	private BeanCurrent levelCurrentSort;
	private BeanWave levelWaveSort;
	private BeanWave timeWaveSort;
	private BeanCurrent timeCurrentSort;
	/**
	 * Both stay null until didFinishedFeeding, and for one activity only the adapter for its
	 * waterType is ever created.
	 */
	public EfficientAdapterWave waveAdapter;
	public EfficientAdapterCurrent currentAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sorting);

		mContext = this;
		mActivity = this;

		waterType = getIntent().getExtras().getString("waterType");

		// bindWidget must run first, because setWidgetListener uses back_button and type_segment.
		bindWidget();
		setWidgetListener();

		// When offline, no feed is requested and only an alert is shown, so both adapters stay
		// null and later segment changes return early.
		if (Utils.isOnline(this)) {
			if (waterType.equals("Wave")) {
				// radioBtn is the level-order button; its label names the measured quantity,
				// Height for waves and Velocity for currents.
				radioBtn.setText("Height");
				FeedParser.feedSortWave(this, this);
			} else {
				radioBtn.setText("Velocity");
				FeedParser.feedSortCurrent(this, this);
			}
		} else {
			Utils.altDialog("",
					getResources().getString(R.string.alert_message), this);
		}
	}

	private void bindWidget() {
		radioBtn = (RadioButton) findViewById(R.id.level_radio_button);
		back_button = (Button) findViewById(R.id.back_button);
		type_segment = (SegmentedRadioGroup) findViewById(R.id.type_segment);
		sort_list = (ListView) findViewById(R.id.sort_list);
	}

	private void setWidgetListener() {
		back_button.setText(waterType);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		type_segment
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Each ordering switch rechecks connectivity; when offline, the
						// splash-style alert is shown and the list keeps its current ordering.
						if (Utils.isOnline(mContext)) {
							// Before the feed has been shown neither adapter exists, and there is
							// nothing to swap.
							if (waveAdapter == null && currentAdapter == null) {
								return;
							}
							// Only the time button selects time order; any other checked id,
							// including the level button, falls through to level order.
							if (checkedId == R.id.time_radio_button) {
								showSortByTime();
							} else {
								showSortByLevel();
							}

						} else {
							Utils.altDialogSplash(
									"",
									getResources().getString(
											R.string.alert_message), mActivity);
						}

					}

				});
	}

	/**
	 * Points the shared static list at the time-ordered beans and notifies the adapter, so the
	 * ListView asks getCount and getView again. Only the adapter for the current waterType is
	 * touched, since the other one is null.
	 */
	private void showSortByTime() {
		if (waterType.equals("Wave")) {
			waveItemList = timeWaveSortList;
			waveAdapter.notifyDataSetChanged();
		} else {
			currentItemList = timeCurrentSortList;
			currentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same swap as showSortByTime, but with the level-ordered beans.
	 */
	private void showSortByLevel() {
		if (waterType.equals("Wave")) {
			waveItemList = levelWaveSortList;
			waveAdapter.notifyDataSetChanged();
		} else {
			currentItemList = levelCurrentSortList;
			currentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds fresh wave bean lists from FeedParser's static JSON lists, copying each key with
	 * getString. If any key is missing, getString throws and that whole row is skipped and its
	 * stack trace printed. The bean list can therefore be shorter than its JSON list: for example,
	 * 5 rows with one lacking the link key give 4 beans.
	 */
	private void prepareWaveSortingData() {
		levelWaveBeanList = FeedParser.levelWaveBeanList;
		timeWaveBeanList = FeedParser.timeWaveBeanList;
		levelWaveSortList = new ArrayList<BeanWave>();
		timeWaveSortList = new ArrayList<BeanWave>();

		// No sorting happens here; level order is whatever order FeedParser's level list already
		// has.
		for (int i = 0; i < levelWaveBeanList.size(); i++) {
			levelWaveSort = new BeanWave();
			try {
				levelWaveSort.setmTimestamp(levelWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_TIMESTAMP));
				levelWaveSort.setmTitle(levelWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_TITLE));
				levelWaveSort.setmDescription(levelWaveBeanList.get(i)
						.getString(GlobalConstant.TAG_WAVE_DESC));
				levelWaveSort.setmLatitude(levelWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_LATITUDE));
				levelWaveSort.setmLongitude(levelWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_LONGITUDE));
				levelWaveSort.setmGraphurl(levelWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_GRAPH_URL));
				levelWaveSort.setmGraphurlHighlight(levelWaveBeanList.get(i)
						.getString(GlobalConstant.TAG_WAVE_GRAPH_URL_HIGHLIGHT));
				levelWaveSort.setmPinColorLevel(levelWaveBeanList.get(i)
						.getString(GlobalConstant.TAG_WAVE_PIN_COLOR_LEVEL));
				levelWaveSort.setmWave(levelWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_WAVE));
				levelWaveSort.setmImageUrl(levelWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_IMAGE_URL));
				levelWaveSort.setmLink(levelWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_LINK));

				// Added only after every field was read, so a bean is never half filled.
				levelWaveSortList.add(levelWaveSort);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Same mapping applied to the time-ordered JSON list.
		for (int i = 0; i < timeWaveBeanList.size(); i++) {
			timeWaveSort = new BeanWave();
			try {
				timeWaveSort.setmTimestamp(timeWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_TIMESTAMP));
				timeWaveSort.setmTitle(timeWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_TITLE));
				timeWaveSort.setmDescription(timeWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_DESC));
				timeWaveSort.setmLatitude(timeWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_LATITUDE));
				timeWaveSort.setmLongitude(timeWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_LONGITUDE));
				timeWaveSort.setmGraphurl(timeWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_GRAPH_URL));
				timeWaveSort.setmGraphurlHighlight(timeWaveBeanList.get(i)
						.getString(GlobalConstant.TAG_WAVE_GRAPH_URL_HIGHLIGHT));
				timeWaveSort.setmPinColorLevel(timeWaveBeanList.get(i)
						.getString(GlobalConstant.TAG_WAVE_PIN_COLOR_LEVEL));
				timeWaveSort.setmWave(timeWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_WAVE));
				timeWaveSort.setmImageUrl(timeWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_IMAGE_URL));
				timeWaveSort.setmLink(timeWaveBeanList.get(i).getString(
						GlobalConstant.TAG_WAVE_LINK));
				timeWaveSortList.add(timeWaveSort);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Current counterpart of prepareWaveSortingData: the same row-skipping on JSONException, with
	 * the current reading in place of the wave value.
	 */
	private void prepareCurrentSortingData() {
		levelCurrentBeanList = FeedParser.levelCurrentBeanList;
		timeCurrentBeanList = FeedParser.timeCurrentBeanList;
		levelCurrentSortList = new ArrayList<BeanCurrent>();
		timeCurrentSortList = new ArrayList<BeanCurrent>();

		for (int i = 0; i < levelCurrentBeanList.size(); i++) {
			levelCurrentSort = new BeanCurrent();
			try {
				levelCurrentSort.setmTimestamp(levelCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_TIMESTAMP));
				levelCurrentSort.setmTitle(levelCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_TITLE));
				levelCurrentSort.setmDescription(levelCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_DESC));
				levelCurrentSort.setmLatitude(levelCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_LATITUDE));
				levelCurrentSort.setmLongitude(levelCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_LONGITUDE));
				levelCurrentSort.setmGraphurl(levelCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_GRAPH_URL));
				levelCurrentSort
						.setmGraphurlHighlight(levelCurrentBeanList.get(i)
								.getString(
										GlobalConstant.TAG_CURRENT_GRAPH_URL_HIGHLIGHT));
				levelCurrentSort.setmPinColorLevel(levelCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_PIN_COLOR_LEVEL));
				// Fills the current reading, which the row shows as its second line and passes on
				// as "value".
				levelCurrentSort.setmCurrent(levelCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_CURRENT));
				levelCurrentSort.setmImageUrl(levelCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_IMAGE_URL));
				levelCurrentSort.setmLink(levelCurrentBeanList.get(i).getString(
						GlobalConstant.TAG_CURRENT_LINK));
				levelCurrentSortList.add(levelCurrentSort);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		for (int i = 0; i < timeCurrentBeanList.size(); i++) {
			timeCurrentSort = new BeanCurrent();
			try {
				timeCurrentSort.setmTimestamp(timeCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_TIMESTAMP));
				timeCurrentSort.setmTitle(timeCurrentBeanList.get(i).getString(
						GlobalConstant.TAG_CURRENT_TITLE));
				timeCurrentSort.setmDescription(timeCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_DESC));
				timeCurrentSort.setmLatitude(timeCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_LATITUDE));
				timeCurrentSort.setmLongitude(timeCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_LONGITUDE));
				timeCurrentSort.setmGraphurl(timeCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_GRAPH_URL));
				timeCurrentSort.setmGraphurlHighlight(timeCurrentBeanList.get(i)
						.getString(
								GlobalConstant.TAG_CURRENT_GRAPH_URL_HIGHLIGHT));
				timeCurrentSort.setmPinColorLevel(timeCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_PIN_COLOR_LEVEL));
				timeCurrentSort.setmCurrent(timeCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_CURRENT));
				timeCurrentSort.setmImageUrl(timeCurrentBeanList.get(i)
						.getString(GlobalConstant.TAG_CURRENT_IMAGE_URL));
				timeCurrentSort.setmLink(timeCurrentBeanList.get(i).getString(
						GlobalConstant.TAG_CURRENT_LINK));
				timeCurrentSortList.add(timeCurrentSort);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The new adapter reads the static waveItemList, which still holds its earlier contents at
	 * this point; the showSortByTime call in didFinishedFeeding supplies the time-ordered data.
	 */
	private void prepareWaveSortingList() {
		waveAdapter = new EfficientAdapterWave(SortingActivity.this);
		waveAdapter.notifyDataSetChanged();
		sort_list.setAdapter(waveAdapter);
	}

	private void prepareCurrentSortingList() {
		currentAdapter = new EfficientAdapterCurrent(SortingActivity.this);
		currentAdapter.notifyDataSetChanged();
		sort_list.setAdapter(currentAdapter);
	}

	/**
	 * Order matters here: the bean lists must exist and the adapter must be set before
	 * showSortByTime, which dereferences both. The list therefore first appears in time order.
	 */
	@Override
	public void didFinishedFeeding() {
		if (waterType.equals("Wave")) {
			prepareWaveSortingData();
			prepareWaveSortingList();
		} else {
			prepareCurrentSortingData();
			prepareCurrentSortingList();
		}
		showSortByTime();
	}

	/**
	 * Row adapter for current readings. getCount and getView both read the outer static
	 * currentItemList, so the adapter holds no data of its own.
	 */
	static class EfficientAdapterCurrent extends BaseAdapter {
		Context mContext;

		public EfficientAdapterCurrent(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return currentItemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the bean; callers that need the bean must
			// index currentItemList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates row_sorting only when there is no recycled view, and keeps the looked-up
			// child views in the tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_sorting, null);
				holder = new ViewHolder();

				holder.currentTitle = (TextView) convertView
						.findViewById(R.id.title);
				holder.currentDescription = (TextView) convertView
						.findViewById(R.id.description);
				holder.currentSortLayout = (LinearLayout) convertView
						.findViewById(R.id.sortLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The description TextView shows the current reading, not the bean's description
			// field.
			holder.currentTitle.setText(currentItemList.get(position)
					.getmTitle());
			holder.currentDescription.setText(currentItemList.get(position)
					.getmCurrent());

			// The click listener is set again on every bind so that it captures this row's
			// position. It looks up currentItemList when clicked, which reads the list assigned at
			// that moment.
			holder.currentSortLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The extras carry the row's fields under the keys read by
							// DetailsActivity. "type" is the literal "Current" and "value" is the
							// current reading.
							Intent myIntent = new Intent(mContext,
									DetailsActivity.class);
							myIntent.putExtra("location", currentItemList.get(
									position).getmTitle());
							myIntent.putExtra("latitude", currentItemList.get(
									position).getmLatitude());
							myIntent.putExtra("longitude", currentItemList.get(
									position).getmLongitude());
							myIntent.putExtra("description", currentItemList
									.get(position).getmDescription());
							myIntent
									.putExtra("pin_color_level",
											currentItemList.get(position)
													.getmPinColorLevel());
							myIntent.putExtra("type", "Current");
							myIntent.putExtra("utc_time", currentItemList.get(
									position).getmTimestamp());
							myIntent.putExtra("value", currentItemList.get(
									position).getmCurrent());
							myIntent.putExtra("image_url", currentItemList.get(
									position).getmImageUrl());
							myIntent.putExtra("link", currentItemList.get(
									position).getmLink());

							// The activity starts from the Context given to the constructor, here
							// SortingActivity itself, so no new-task flag is needed.
							mContext.startActivity(myIntent);
						}
					});

			return convertView;
		}

		static class ViewHolder {
			TextView currentTitle;
			TextView currentDescription;
			LinearLayout currentSortLayout;
		}
	}

	/**
	 * Same structure as EfficientAdapterCurrent, but reading the static waveItemList and showing
	 * the wave value.
	 */
	static class EfficientAdapterWave extends BaseAdapter {
		Context mContext;

		public EfficientAdapterWave(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return waveItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_sorting, null);
				holder = new ViewHolder();

				holder.waveTitle = (TextView) convertView
						.findViewById(R.id.title);
				holder.waveDescription = (TextView) convertView
						.findViewById(R.id.description);
				holder.waveSortLayout = (LinearLayout) convertView
						.findViewById(R.id.sortLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.waveTitle.setText(waveItemList.get(position).getmTitle());
			// The second line of the row shows the wave value, not the description.
			holder.waveDescription
					.setText(waveItemList.get(position).getmWave());

			holder.waveSortLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent myIntent = new Intent(mContext,
									DetailsActivity.class);
							myIntent.putExtra("location", waveItemList.get(
									position).getmTitle());
							myIntent.putExtra("latitude", waveItemList
									.get(position).getmLatitude());
							myIntent.putExtra("longitude", waveItemList
									.get(position).getmLongitude());
							myIntent.putExtra("description", waveItemList.get(
									position).getmDescription());
							myIntent.putExtra("pin_color_level", waveItemList
									.get(position).getmPinColorLevel());
							// Tells DetailsActivity that "value" holds a wave reading.
							myIntent.putExtra("type", "Wave");
							myIntent.putExtra("utc_time", waveItemList.get(
									position).getmTimestamp());
							myIntent.putExtra("value", waveItemList
									.get(position).getmWave());
							myIntent.putExtra("image_url", waveItemList.get(
									position).getmImageUrl());
							myIntent.putExtra("link", waveItemList
									.get(position).getmLink());

							mContext.startActivity(myIntent);
						}
					});

			return convertView;
		}

		static class ViewHolder {
			TextView waveTitle;
			TextView waveDescription;
			LinearLayout waveSortLayout;
		}
	}

}

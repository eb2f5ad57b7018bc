/*
 * Checks the ranking screen reached from the main screen's sorting button. It shows the wave list
 * in time order, then in level order after the radio switch, and the same for currents. A row
 * opens the station's details, which show the reading, a map and the station's web page.
 * openRanking waits for the list's adapter because the sorted feeds load on a background thread.
 * One test drops the network while the screen opens, to show that the segment switch then leaves
 * the list without an adapter.
 */
package com.lanvenix.android.waterchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RankingDetailsTest extends AppTest {

	/**
	 * Asks the adapter for a new row view instead of a laid-out child, so any position can be read
	 * whether or not it is on screen.
	 */
	private static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each call builds a fresh SortingActivity from the last intent main started, so main's wave
	 * or current mode decides what it lists.
	 */
	private static SortingActivity openRanking(MainActivity main) throws Exception {
		main.findViewById(R.id.sorting_button).performClick();
		SortingActivity sorting = next(main, SortingActivity.class);
		final ListView list = sorting.findViewById(R.id.sort_list);
		// The adapter is set only after FeedParser calls back on the UI thread, which waitFor
		// pumps.
		waitFor(() -> list.getAdapter() != null);
		return sorting;
	}

	@Test
	public void rankingShowsTimeOrderThenLevelOrder() throws Exception {
		MainActivity main = startMain();
		SortingActivity sorting = openRanking(main);
		ListView list = sorting.findViewById(R.id.sort_list);

		assertEquals("Wave", text(sorting, R.id.back_button));
		assertEquals("Height", text(sorting, R.id.level_radio_button));
		// The default order is the server's time order: Hua Hin, Ko Samui, Phuket.
		assertEquals("Hua Hin", row(list, 0, R.id.title));
		assertEquals("Ko Samui", row(list, 1, R.id.title));
		assertEquals("Phuket", row(list, 2, R.id.title));

		((RadioButton) sorting.findViewById(R.id.level_radio_button)).setChecked(true);
		// Checking the level button swaps in the level-ordered list, which puts Phuket with 2.80
		// first and Hua Hin last.
		assertEquals("Phuket", row(list, 0, R.id.title));
		assertEquals("2.80", row(list, 0, R.id.description));
		assertEquals("Hua Hin", row(list, 2, R.id.title));

		// A row of the level order opens the station's details with its own image.
		list.getAdapter().getView(0, null, list).findViewById(R.id.sortLayout).performClick();
		// The details intent carries the row's station name and that station's own image path.
		Intent details = shadowOf(sorting).getNextStartedActivity();
		assertEquals("Phuket", details.getStringExtra("location"));
		assertTrue(details.getStringExtra("image_url").endsWith("/img/phuket.png"));

		// Switching main to currents and reopening the ranking must load the current feeds, with
		// Velocity as the level label.
		main.findViewById(R.id.current_radio_button).performClick();
		sorting = openRanking(main);
		list = sorting.findViewById(R.id.sort_list);
		assertEquals("Velocity", text(sorting, R.id.level_radio_button));
		assertEquals("Songkhla", row(list, 0, R.id.title));
		((RadioButton) sorting.findViewById(R.id.level_radio_button)).setChecked(true);
		assertEquals("Sattahip", row(list, 0, R.id.title));
		assertEquals("82.0", row(list, 0, R.id.description));
	}

	@Test
	public void segmentWithNoFeedLoadedDoesNothing() throws Exception {
		MainActivity main = startMain();
		ConnectivityManager connectivity = (ConnectivityManager) main
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		main.findViewById(R.id.sorting_button).performClick();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The network is cleared after the click but before the activity is built, so its creation
		// sees no connection.
		SortingActivity sorting = next(main, SortingActivity.class);

		// Opened offline, no feed was asked for; back online, the segment has nothing to swap.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		((RadioButton) sorting.findViewById(R.id.level_radio_button)).setChecked(true);
		// With no sorted feed fetched, switching the segment has no list to show and the adapter
		// stays null.
		assertEquals(null, ((ListView) sorting.findViewById(R.id.sort_list)).getAdapter());
	}

	@Test
	public void detailsShowTheReadingItsMapAndItsPage() throws Exception {
		MainActivity main = startMain();
		SortingActivity sorting = openRanking(main);
		ListView list = sorting.findViewById(R.id.sort_list);
		// Row 1 of the default time order is Ko Samui.
		list.getAdapter().getView(1, null, list).findViewById(R.id.sortLayout).performClick();
		DetailsActivity details = next(sorting, DetailsActivity.class);

		assertEquals("Ko Samui", text(details, R.id.location));
		assertEquals("Gulf of Thailand", text(details, R.id.description));
		assertEquals("Wave", text(details, R.id.wave_current_text));
		assertEquals("1.25", text(details, R.id.wave_current));
		assertEquals("2026-12-16 08:00:00", text(details, R.id.utc_time));
		assertEquals("9.5120", text(details, R.id.my_latitude));
		assertEquals("100.0136", text(details, R.id.my_longitude));
		final ImageView image = details.findViewById(R.id.image_url);
		// The station image comes from a background download, so the test waits for it before
		// clicking it further down.
		waitFor(() -> image.getDrawable() != null);

		// The details map: one pin with its balloon; hybrid is remembered.
		details.findViewById(R.id.details_map_button).performClick();
		Intent mapIntent = shadowOf(details).getNextStartedActivity();
		// Built straight from the captured intent, so the same intent can start the map again
		// below.
		MapDetailsActivity mapDetails = Robolectric.buildActivity(MapDetailsActivity.class, mapIntent)
				.setup().get();
		MapView map = mapDetails.findViewById(R.id.map_view);
		assertEquals(1, map.getOverlays().size());
		assertEquals("Ko Samui", ((TextView) map.getChildAt(0).findViewById(R.id.balloon_item_title))
				.getText().toString());
		// Choosing hybrid, finishing and rebuilding from the same intent checks that the choice
		// outlives the activity and turns on satellite.
		mapDetails.findViewById(R.id.hybrid_radio_button).performClick();
		mapDetails.finish();
		mapDetails = Robolectric.buildActivity(MapDetailsActivity.class, mapIntent).setup().get();
		assertTrue(((RadioButton) mapDetails.findViewById(R.id.hybrid_radio_button)).isChecked());
		assertTrue(((MapView) mapDetails.findViewById(R.id.map_view)).isSatellite());

		// The image opens the station's page.
		image.performClick();
		InfoActivity info = next(details, InfoActivity.class);
		WebView page = info.findViewById(R.id.webViewInfo);
		// The WebView's last loaded URL must be the station's page from the feed.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/samui.html"));
	}
}

/*
 * Checks the main map against the server's feeds. It covers markers and list rows for the wave and
 * current segments, the offline alert, balloons opened from a row or from a marker, and the
 * DetailsActivity extras they send. It also covers how malformed records are handled, redrawing at
 * the stored interval, and the failure dialog when the server is down. Each test starts through
 * startMain or builds MainActivity itself. The server shared through AppTest is restarted on the
 * same port after the test that stops it.
 */
package com.lanvenix.android.waterchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.lanvenix.android.waterchecker.feeds.FeedParser;
import com.lanvenix.android.waterchecker.utils.GlobalConstant;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class MainMapTest extends AppTest {

	/**
	 * Reads ItemizedOverlay's private defaultMarker field by reflection and returns the resource
	 * id Robolectric recorded for that drawable, which identifies an overlay's marker icon.
	 */
	private static int markerIcon(Object overlay) throws Exception {
		Field marker = ItemizedOverlay.class.getDeclaredField("defaultMarker");
		marker.setAccessible(true);
		return shadowOf((Drawable) marker.get(overlay)).getCreatedFromResId();
	}

	private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsWaveStationsThenCurrentOnTheSegment() throws Exception {
		MainActivity main = startMain();
		HorizontalListView list = main.findViewById(R.id.listview);
		MapView map = main.findViewById(R.id.mapView);

		// One overlay per wave station: the feed is expected to give three, matching the three
		// list rows.
		assertEquals(3, map.getOverlays().size());
		assertEquals(R.drawable.wave_2, markerIcon(map.getOverlays().get(0)));
		assertEquals(R.drawable.wave_4, markerIcon(map.getOverlays().get(2)));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Wave", text(main.getWindow().getDecorView(), R.id.under_listview_text));
		assertEquals("2026-12-16 08:00", text(list.getChildAt(0), R.id.time_stamp));
		assertEquals("Ko Samui:Gulf of Thailand", text(list.getChildAt(0), R.id.title));
		final ImageView graph = list.getChildAt(0).findViewById(R.id.image);
		// Graph images load on a background thread, so the test waits for the drawable instead of
		// checking at once.
		waitFor(() -> graph.getDrawable() != null);

		main.findViewById(R.id.current_radio_button).performClick();
		assertEquals(2, map.getOverlays().size());
		assertEquals(R.drawable.current_3, markerIcon(map.getOverlays().get(0)));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Current", text(main.getWindow().getDecorView(), R.id.under_listview_text));

		// Offline, the segment only tells so.
		ConnectivityManager connectivity = (ConnectivityManager) main
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network makes the switch back to wave show the offline alert and
		// leaves the two current overlays in place.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		main.findViewById(R.id.wave_radio_button).performClick();
		assertEquals(main.getString(R.string.alert_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(2, map.getOverlays().size());
	}

	@Test
	public void rowTapOpensBalloonWhoseTapOpensDetails() throws Exception {
		MainActivity main = startMain();
		HorizontalListView list = main.findViewById(R.id.listview);
		MapView map = main.findViewById(R.id.mapView);

		// Tapping row 1 opens one balloon as the map's only child and centres the map on that
		// station.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(1, map.getChildCount());
		assertEquals("Hua Hin", text(map.getChildAt(0), R.id.balloon_item_title));
		// Latitude in GeoPoint's microdegree form, that is, degrees times 1E6.
		assertEquals(12568400, map.getMapCenter().getLatitudeE6());

		map.getChildAt(0).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Hua Hin", details.getStringExtra("location"));
		assertEquals("0.40", details.getStringExtra("value"));
		assertEquals("Wave", details.getStringExtra("type"));
		assertTrue(details.getStringExtra("link").endsWith("/page/huahin.html"));
	}

	@Test
	public void markerTapSelectsRowAndBalloonOpensDetails() throws Exception {
		MainActivity main = startMain();
		HorizontalListView list = main.findViewById(R.id.listview);
		MapView map = main.findViewById(R.id.mapView);

		// Converts the coordinate strings to microdegrees, as GeoPoint needs, so onTap lands on
		// that marker.
		GeoPoint phuket = new GeoPoint((int) (Double.parseDouble("7.8804") * 1E6),
				(int) (Double.parseDouble("98.3923") * 1E6));
		map.getOverlays().get(2).onTap(phuket, map);
		// A marker tap also selects the matching row, index 2 for the third wave station.
		assertEquals(2, list.getSelectedItemPosition());
		assertEquals(1, map.getChildCount());
		assertEquals("Phuket", text(map.getChildAt(0), R.id.balloon_item_title));

		map.getChildAt(0).findViewById(R.id.balloon_main_layout).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals("Phuket", details.getStringExtra("location"));
		assertEquals("4", details.getStringExtra("pin_color_level"));

		// A tap beside every marker only closes the balloon.
		assertFalse(map.getOverlays().get(2).onTap(new GeoPoint(0, 0), map));
		// A tap away from every marker returns false and removes the open balloon.
		assertEquals(0, map.getChildCount());
	}

	@Test
	public void badWaveRecordsOnTheFeed() throws Exception {
		MainActivity main = startMain();
		HorizontalListView list = main.findViewById(R.id.listview);
		MapView map = main.findViewById(R.id.mapView);

		// A record missing a key is left out; the other stations still show.
		FeedParser.waveBeanList.get(1).remove(GlobalConstant.TAG_WAVE_LINK);
		// Calling didFinishedFeeding again rebuilds the map and list from the edited static list,
		// with no new request.
		main.didFinishedFeeding();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, map.getOverlays().size());
		assertFalse("Connection Failed.".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		// An unparsable coordinate fails the load: the dialog, and nothing is drawn.
		FeedParser.waveBeanList.get(0).put(GlobalConstant.TAG_WAVE_LATITUDE, "north");
		// Record 1 still lacks its link in this pass, so both kinds of bad record are present when
		// the coordinate fails.
		main.didFinishedFeeding();
		assertEquals("Connection Failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, map.getOverlays().size());
	}

	@Test
	public void redrawsAtTheStoredInterval() throws Exception {
		// The interval is stored before the activity is built so that startup reads it; the
		// preference lives in the Robolectric application.
		GlobalConstant.setPreData("time_interval_value", "1",
				org.robolectric.RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final HorizontalListView list = controller.get().findViewById(R.id.listview);
		final MapView map = controller.get().findViewById(R.id.mapView);
		waitFor(() -> list.getChildCount() > 0);
		// The first redraw comes at once; the balloon opened after it lasts until the next one.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(1, map.getChildCount());
		waitFor(() -> map.getChildCount() == 0);
		controller.pause();
	}

	@Test
	public void serverDownShowsConnectionFailedAndOkCloses() throws Exception {
		int port = server.port();
		// With the shared server stopped, every feed request fails.
		server.stop();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "Connection Failed.".equals(
							shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Pressing OK should finish MainActivity; the looper runs first so the click takes
			// effect before isFinishing is checked.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.isFinishing());
		} finally {
			// Restarts on the same port so that BASE_URL, set once in AppTest, still reaches it
			// for later tests.
			server = new StubServer(port, "stubs/stubserver/data.txt");
		}
	}
}

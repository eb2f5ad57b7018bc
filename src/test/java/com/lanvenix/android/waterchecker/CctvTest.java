/*
 * Drives the camera flow from end to end: main map, camera list, then CMMediaPlayer, with a
 * Robolectric media player given a prepared MediaInfo for the chosen url. openCamera does the
 * shared steps and fires surfaceCreated by hand, because Robolectric creates no real surface. The
 * tests then check the duration text, the control button and back, and the timeout alert when a
 * stream never prepares.
 */
package com.lanvenix.android.waterchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public class CctvTest extends AppTest {

	/** Opens the camera list from the main map and a camera's player; the surface then exists. */
	private static CMMediaPlayer openCamera(int row, MediaInfo stream) throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.videoBtn).performClick();
		CCTVListActivity cameras = next(main, CCTVListActivity.class);
		final ListView list = cameras.getListView();
		waitFor(() -> list.getAdapter() != null);
		// The camera feed is expected to hold two entries; row 1's text is checked to show that
		// names come from the feed.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Songkhla Harbour", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.textView1)).getText().toString());

		shadowOf(list).performItemClick(row);
		Intent play = shadowOf(cameras).getNextStartedActivity();
		// Registers the MediaInfo under the exact url the tapped row put in the intent, so the
		// shadow player can prepare that stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra(CMMediaPlayer.URL)), stream);
		CMMediaPlayer player = Robolectric.buildActivity(CMMediaPlayer.class, play).setup().get();
		SurfaceView surface = player.findViewById(R.id.VideoView);
		SurfaceHolder holder = surface.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	@Test
	public void cameraRowPlaysItsStream() throws Exception {
		// MediaInfo(65000, 0) is a 65000 ms stream that prepares at once; 65 seconds is expected
		// to show as "01:05".
		CMMediaPlayer player = openCamera(0, new MediaInfo(65000, 0));
		assertTrue(player.getIntent().getStringExtra(CMMediaPlayer.URL).endsWith("/stream/pattaya.mp4"));
		player.onVideoSizeChanged(null, 320, 240);
		assertEquals("01:05", player.durationTxt.getText().toString());

		TextView control = player.findViewById(R.id.controlBtn);
		control.performClick();
		assertEquals(R.drawable.ic_media_play, shadowOf(control.getBackground()).getCreatedFromResId());
		assertEquals("Pause", control.getText().toString());
		control.performClick();
		assertEquals(R.drawable.ic_media_pause, shadowOf(control.getBackground()).getCreatedFromResId());

		player.findViewById(R.id.backBtn).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void streamThatNeverPreparesTimesOut() throws Exception {
		// A preparation delay of -1 keeps the stream from ever preparing, so only the player's
		// loading timeout can end the wait.
		CMMediaPlayer player = openCamera(1, new MediaInfo(65000, -1));
		// Shortens the player's loading limit so the alert can appear before waitFor gives up
		// after ten seconds.
		player.loadingTime = 90;
		waitFor(() -> "This trailer cannot be played".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
	}
}

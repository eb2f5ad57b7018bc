/*
 * Checks the settings screen and the alert threshold screen. The first test moves the interval
 * slider and picks the hybrid map, then pauses and resumes MainActivity so it applies the stored
 * choice. The second test fills the four digit spinners of the wave alert and saves. It then reads
 * back what the stub server recorded for the device. Values are kept in shared preferences, read
 * here through GlobalConstant, so a value saved by one activity is seen by the next one built.
 */
package com.lanvenix.android.waterchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.lanvenix.android.waterchecker.utils.GlobalConstant;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsAlertTest extends AppTest {

	/**
	 * The four spinners in screen order; the test reads their positions 1,2,5,0 as the threshold
	 * 12.50.
	 */
	private static final int[] SPINNERS = { R.id.decimalSpinner1, R.id.decimalSpinner2,
			R.id.floatingSpinner1, R.id.floatingSpinner2 };

	/**
	 * Concatenates each spinner's selected position, so a saved 12.50 reads back as 1250.
	 */
	private static String digits(NotificationActivity activity) {
		String digits = "";
		for (int id : SPINNERS) {
			digits += ((Spinner) activity.findViewById(id)).getSelectedItemPosition();
		}
		return digits;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsStoreIntervalAndMapTypeThatMainApplies() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.setting_button).performClick();
		SettingActivity setting = next(main, SettingActivity.class);

		assertEquals("45 Seconds", text(setting, R.id.interval_value));
		((SeekBar) setting.findViewById(R.id.frequency_slider)).setProgress(20);
		assertEquals("50 Seconds", text(setting, R.id.interval_value));
		// The slider stores its value as soon as it moves, with no save step.
		assertEquals("50", GlobalConstant.getPrefData("time_interval_value", setting));

		setting.findViewById(R.id.map_hybrid_button).performClick();
		assertTrue(((CheckBox) setting.findViewById(R.id.map_hybrid_check)).isChecked());
		assertFalse(((CheckBox) setting.findViewById(R.id.map_standard_check)).isChecked());
		// Pause and resume make MainActivity apply the stored map type; hybrid turns on both
		// satellite and traffic.
		controller.pause().resume();
		MapView map = main.findViewById(R.id.mapView);
		assertTrue(map.isSatellite());
		assertTrue(map.isTraffic());
		controller.pause();

		setting.findViewById(R.id.current_notification_button).performClick();
		// The current alert button starts the alert screen with current's name and unit as extras.
		Intent current = shadowOf(setting).getNextStartedActivity();
		assertEquals("Current", current.getStringExtra("notification"));
		assertEquals("(cm/s)", current.getStringExtra("unit"));
	}

	@Test
	public void alertThresholdIsSavedAndSentToThePushServer() throws Exception {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// Fixes the device id and the stored push registration id that saving sends, so the
		// server's record can be looked up by device-1.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit()
				.putString("dm_registration", "registration-1").commit();
		MainActivity main = startMain();
		main.findViewById(R.id.setting_button).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		setting.findViewById(R.id.wave_notification_button).performClick();
		Intent wave = shadowOf(setting).getNextStartedActivity();
		NotificationActivity alert = Robolectric.buildActivity(NotificationActivity.class, wave)
				.setup().get();

		assertEquals("Wave", text(alert, R.id.notification_text));
		assertEquals("(m)", text(alert, R.id.unit_text));
		assertEquals("0000", digits(alert));
		int[] picked = { 1, 2, 5, 0 };
		for (int i = 0; i < SPINNERS.length; i++) {
			((Spinner) alert.findViewById(SPINNERS[i])).setSelection(picked[i]);
		}
		// Spinner selection callbacks run on the main looper, so it is idled before the label can
		// show 12.50.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Max Wave: 12.50", text(alert, R.id.max_value));

		alert.findViewById(R.id.save_button).performClick();
		// Save sends in the background; the Success toast marks the end of the request.
		waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("12.50", GlobalConstant.getPrefData("max_wave", alert));
		Map<String, String> sent = server.registration("device-1");
		assertEquals("registration-1", sent.get("regid"));
		assertEquals("12.50", sent.get("maxwave"));
		// The current threshold was never set, so it is sent as 00.00.
		assertEquals("00.00", sent.get("maxcurrent"));

		alert = Robolectric.buildActivity(NotificationActivity.class, wave).setup().get();
		// A fresh alert screen restores the saved digits from preferences.
		assertEquals("1250", digits(alert));

		// Offline, Save stores nothing.
		shadowOf((ConnectivityManager) alert.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		((Spinner) alert.findViewById(R.id.decimalSpinner1)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		alert.findViewById(R.id.save_button).performClick();
		// Offline, Save shows an alert and max_wave keeps the earlier 12.50 even though the first
		// spinner now reads 3.
		assertEquals("No Internet connection",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("12.50", GlobalConstant.getPrefData("max_wave", alert));
	}
}

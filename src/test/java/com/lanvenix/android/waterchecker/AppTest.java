package com.lanvenix.android.waterchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.devsmart.android.ui.HorizontalListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the stand-in server, started once on a free port of this
 * machine; PUSH_Configuration.BASE_URL points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static StubServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new StubServer(0, "stubs/stubserver/data.txt");
			System.setProperty("waterchecker.base_url", "http://127.0.0.1:" + server.port());
		}
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Starts the launcher, MainActivity, and waits until its feeds are shown. */
	static MainActivity startMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final HorizontalListView list = main.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return main;
	}

	/** Starts the activity that the given one started last, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}

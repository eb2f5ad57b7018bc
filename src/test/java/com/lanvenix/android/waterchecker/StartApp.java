package com.lanvenix.android.waterchecker;

import android.view.View;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.maps.MapView;

import org.junit.Test;

/**
 * Starts the app in its host: Robolectric launches MainActivity against the stand-in server and
 * prints what the main map shows. Run with mvn test -Dtest=StartApp (not part of the test run).
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		MainActivity main = startMain();
		HorizontalListView list = main.findViewById(R.id.listview);
		MapView map = main.findViewById(R.id.mapView);
		System.out.println("MainActivity against " + PUSH_Configuration.BASE_URL + ": "
				+ map.getOverlays().size() + " markers");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.time_stamp)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.title)).getText());
		}
	}
}

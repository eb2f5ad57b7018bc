/*
 * Lists the server's camera names and, on a row tap, opens CMMediaPlayer with that camera's url.
 * When the device is online, onCreate shows the loading dialog and starts FeedParser.feedCCTV;
 * otherwise it shows an alert. FeedParser then calls didFinishedFeeding on the UI thread, which
 * builds the rows from the static FeedParser.cctvBeanList. Row positions index that same list, so
 * a click is only valid after the adapter has been set from it.
 */
package com.lanvenix.android.waterchecker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvenix.android.waterchecker.feeds.FeedParser;
import com.lanvenix.android.waterchecker.feeds.FeedParserCallBack;
import com.lanvenix.android.waterchecker.utils.CMUIUtility;
import com.lanvenix.android.waterchecker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lists the server's cameras by name; a row plays that camera's stream in CMMediaPlayer.
 */
public class CCTVListActivity extends ListActivity implements FeedParserCallBack {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cctvlist);

		if (Utils.isOnline(this)) {
			CMUIUtility.showLoadingDialog2(this);
			FeedParser.feedCCTV(this, this);
		} else {
			Utils.altDialog("", getResources().getString(R.string.alert_message), this);
		}
	}

	@Override
	public void didFinishedFeeding() {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < FeedParser.cctvBeanList.size(); i++) {
			// optString gives "" for a camera without a name, so that camera still gets a blank
			// row and the row positions stay aligned with cctvBeanList.
			names.add(FeedParser.cctvBeanList.get(i).optString("name"));
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row_cctv_listitem,
				R.id.textView1, names));
		CMUIUtility.hideLoadingDialog(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			Intent intent = new Intent(this, CMMediaPlayer.class);
			intent.putExtra(CMMediaPlayer.URL,
					FeedParser.cctvBeanList.get(position).getString("url"));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

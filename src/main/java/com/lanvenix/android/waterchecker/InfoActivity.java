package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the station's web page, given by the "link" extra.
 */
public class InfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		WebView webViewInfo = (WebView) findViewById(R.id.webViewInfo);
		// Pages the user follows from the station's page open here too, not in a browser.
		webViewInfo.setWebViewClient(new WebViewClient());
		webViewInfo.loadUrl(getIntent().getExtras().getString("link"));
	}
}

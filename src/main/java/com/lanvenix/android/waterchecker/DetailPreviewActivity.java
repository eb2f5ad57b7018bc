/*
 * Shows one entry of FeedParser.uploadPhotoBeanList, chosen by the "index" extra: its thumbnail is
 * loaded into the image view through ImageLoader, and its date and model text fill the labels.
 */
package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.android.waterchecker.feeds.FeedParser;
import com.lanvenix.android.waterchecker.utils.CMLog;
import com.lanvenix.android.waterchecker.utils.ImageLoader;

public class DetailPreviewActivity extends Activity {

	private ImageLoader imageLoader;

	// GUI
	private ImageView imageView;
	private TextView dateLabel, modelLabel;

	// variable
	private String imageURL, dateText, modelText;
	private int selectedPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_preview);
		imageLoader = new ImageLoader(this);

		// A failed lookup is only logged, which leaves the URL and texts null, and they are still
		// passed to the loader and labels below.
		try {
			selectedPhoto = this.getIntent().getExtras().getInt("index");
			imageURL = (String) FeedParser.uploadPhotoBeanList.get(selectedPhoto).get("thumb");
			dateText = (String) FeedParser.uploadPhotoBeanList.get(selectedPhoto).get("photodatetime");
			modelText = (String) FeedParser.uploadPhotoBeanList.get(selectedPhoto).get("model");
		} catch (Exception e) {
			CMLog.log("lanvenix", e.getMessage());
		}

		// GUI
		imageView = (ImageView) findViewById(R.id.imageView1);
		dateLabel = (TextView) findViewById(R.id.dateLable);
		modelLabel = (TextView) findViewById(R.id.modelLabel);

		imageLoader.loadImage(imageURL, imageView);
		dateLabel.setText(dateText);
		modelLabel.setText(modelText);
	}

	/**
	 * Public with a View parameter so it can serve as a click handler; it closes the preview.
	 */
	public void onBack(View v) {
		finish();
	}
}

/*
 * Shows one location record received entirely as string extras, logs every value, then fills the
 * labels and loads the record's image. onCreate reads the extras first, bindWidget then finds the
 * views and starts the image load, and setWidgetListener fills the texts and attaches the
 * handlers. The map button forwards part of the record to MapDetailsActivity, and tapping the
 * image forwards the link to InfoActivity.
 */
package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.android.waterchecker.utils.CMLog;
import com.lanvenix.android.waterchecker.utils.ImageLoader;

public class DetailsActivity extends Activity {
	private Button back_button;
	private TextView header_text, location, description, wave_current_text, wave_current, utc_time, latitude, longitude;
	private LinearLayout details_map_button;
	private ImageView image_url;
	private ImageLoader imageLoader;

	private String _location;
	private String _description;
	private String _latitude;
	private String _longitude;
	private String _pin_color_level;
	private String _type;
	private String _utc_time;
	private String _value;
	private String _image_url;
	private String _link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);

		// The intent must carry extras; any key that is absent gives a null string, which flows
		// unchanged into the labels and the forwarded intents.
		_location = this.getIntent().getExtras().getString("location");
		_latitude = this.getIntent().getExtras().getString("latitude");
		_longitude = this.getIntent().getExtras().getString("longitude");
		_description = this.getIntent().getExtras().getString("description");
		_pin_color_level = this.getIntent().getExtras().getString("pin_color_level");
		_type = this.getIntent().getExtras().getString("type");
		_utc_time = this.getIntent().getExtras().getString("utc_time");
		_value = this.getIntent().getExtras().getString("value");
		_image_url = this.getIntent().getExtras().getString("image_url");
		_link = this.getIntent().getExtras().getString("link");

		// Appending "" turns a null value into the text "null", so the logger always receives a
		// string.
		CMLog.log("DETAILS", _location + "");
		CMLog.log("DETAILS", _latitude + "");
		CMLog.log("DETAILS", _longitude + "");
		CMLog.log("DETAILS", _description + "");
		CMLog.log("DETAILS", _pin_color_level + "");
		CMLog.log("DETAILS", _type + "");
		CMLog.log("DETAILS", _utc_time + "");
		CMLog.log("DETAILS", _value + "");
		CMLog.log("DETAILS", _image_url + "");
		CMLog.log("DETAILS", _link + "");

		// The order matters: bindWidget reads _image_url and setWidgetListener reads every field,
		// so both run after the extras are loaded.
		bindWidget();
		setWidgetListener();
	}

	/**
	 * Also creates the loader and starts the image fetch, because the image view is found here.
	 */
	private void bindWidget() {
		back_button = (Button) findViewById(R.id.back_button);
		header_text = (TextView) findViewById(R.id.header_text);
		location = (TextView) findViewById(R.id.location);
		description = (TextView) findViewById(R.id.description);
		wave_current_text = (TextView) findViewById(R.id.wave_current_text);
		wave_current = (TextView) findViewById(R.id.wave_current);
		utc_time = (TextView) findViewById(R.id.utc_time);
		latitude = (TextView) findViewById(R.id.my_latitude);
		longitude = (TextView) findViewById(R.id.my_longitude);
		details_map_button = (LinearLayout) findViewById(R.id.details_map_button);

		image_url = (ImageView) findViewById(R.id.image_url);
		imageLoader = new ImageLoader(this);
		imageLoader.loadImage(_image_url, image_url);
	}

	/**
	 * Besides attaching listeners, it copies the fields into the labels, so it must run after
	 * bindWidget has found the views.
	 */
	private void setWidgetListener() {
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The header and the location label both show the location value.
		header_text.setText(_location);
		location.setText(_location);
		description.setText(_description);
		// The type becomes the label text and the value fills the field beside it.
		wave_current_text.setText(_type);
		wave_current.setText(_value);
		utc_time.setText(_utc_time);
		latitude.setText(_latitude);
		longitude.setText(_longitude);
		details_map_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards six values; the time, the value, the image URL and the link are not
				// passed to the map screen.
				Intent myIntent = new Intent(getApplicationContext(), MapDetailsActivity.class);
				myIntent.putExtra("location", _location);
				myIntent.putExtra("description", _description);
				myIntent.putExtra("latitude", _latitude);
				myIntent.putExtra("longitude", _longitude);
				myIntent.putExtra("pin_color_level", _pin_color_level);
				myIntent.putExtra("type", _type);
				startActivity(myIntent);
			}
		});
		image_url.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the link is forwarded to the info screen.
				Intent myIntent = new Intent(getApplicationContext(), InfoActivity.class);
				myIntent.putExtra("link", _link);
				startActivity(myIntent);
			}
		});

	}
}

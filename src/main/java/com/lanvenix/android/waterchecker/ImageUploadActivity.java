/*
 * Lets the user pick an image through ACTION_GET_CONTENT, keeps its bytes in photo, previews them
 * and uploads them when asked. UploadAsyncTask sends a POST whose body is the photo; the EXIF
 * date, model and GPS position of those bytes go in its query string. If the upload succeeds,
 * FeedParser.feedUploadPhoto reloads the photo feed and didFinishedFeeding opens PreviewActivity.
 * The loading dialog shown in onPreExecute is hidden either on failure or in didFinishedFeeding.
 */
package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvenix.android.waterchecker.feeds.FeedParser;
import com.lanvenix.android.waterchecker.feeds.FeedParserCallBack;
import com.lanvenix.android.waterchecker.utils.CMLog;
import com.lanvenix.android.waterchecker.utils.CMUIUtility;
import com.lanvenix.android.waterchecker.utils.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Picks a photo, shows it and uploads it with the date, camera model and GPS position of its
 * EXIF; then the map of uploaded photos opens.
 */
public class ImageUploadActivity extends Activity implements FeedParserCallBack {

	/**
	 * Request code that onActivityResult matches, so only the picker's answer is handled.
	 */
	private static final int SELECT_PHOTO = 1;

	private ImageView imageView;
	/**
	 * Raw bytes of the picked image, null until a pick succeeds; the upload button checks this
	 * before starting the task.
	 */
	private byte[] photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_upload);

		imageView = (ImageView) findViewById(R.id.ImageView01);
		findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, SELECT_PHOTO);
			}
		});
		findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photo == null) {
					Toast.makeText(ImageUploadActivity.this, "Please select a photo first",
							Toast.LENGTH_SHORT).show();
				} else {
					new UploadAsyncTask().execute((Void) null);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
			try {
				// The whole file is read into memory, so the same bytes serve the preview, the
				// EXIF read and the request body.
				photo = HttpUtil.readAll(getContentResolver().openInputStream(data.getData()));
				imageView.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
			} catch (IOException e) {
				CMLog.log("ImageUpload", e.getMessage());
			}
		}
	}

	@Override
	public void didFinishedFeeding() {
		CMUIUtility.hideLoadingDialog(this);
		startActivity(new Intent(this, PreviewActivity.class));
	}

	/**
	 * Uploads the photo; once the server has it, the photo feed is loaded for the map.
	 */
	private class UploadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			CMUIUtility.showLoadingDialog2(ImageUploadActivity.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				ExifInterface exif = new ExifInterface(new ByteArrayInputStream(photo));
				// getLatLong leaves this array untouched when the image has no GPS tags, so such
				// photos are sent at latitude 0 and longitude 0.
				float[] latLong = new float[2];
				exif.getLatLong(latLong);
				// UPLOAD_PATH ends in "?", so the query follows it directly; a missing EXIF
				// attribute is null and HttpUtil.query sends it as an empty value.
				HttpUtil.read(PUSH_Configuration.BASE_URL + FeedParser.UPLOAD_PATH
						+ HttpUtil.query("photodatetime", exif.getAttribute(ExifInterface.TAG_DATETIME),
								"model", exif.getAttribute(ExifInterface.TAG_MODEL),
								"latitude", String.valueOf(latLong[0]),
								"longtitude", String.valueOf(latLong[1])), photo);
				return true;
			} catch (IOException e) {
				CMLog.log("ImageUpload", e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean uploaded) {
			// Only on success does the dialog stay up, to be hidden by didFinishedFeeding after
			// the photo feed loads.
			if (uploaded) {
				FeedParser.feedUploadPhoto(ImageUploadActivity.this, ImageUploadActivity.this);
			} else {
				CMUIUtility.hideLoadingDialog(ImageUploadActivity.this);
				Toast.makeText(ImageUploadActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

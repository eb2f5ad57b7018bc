/*
 * Drives the photo flow from the main screen's upload button through to the details of one photo.
 * photo() builds a JPEG with chosen EXIF model and latitude, and pick() feeds it to the upload
 * screen as if the content picker returned it. Each upload refreshes the photo feed, and the
 * second one leads to the preview map. On that map each photo is a balloon placed at its EXIF
 * latitude, and a balloon opens that photo's details. The steps depend on each other, so the order
 * matters.
 */
package com.lanvenix.android.waterchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.lanvenix.android.waterchecker.feeds.FeedParser;
import com.lanvenix.android.waterchecker.utils.HttpUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PhotoUploadTest extends AppTest {

	/**
	 * Writes a blank 64x48 JPEG to a temp file, tags it with date, model and GPS as EXIF rationals
	 * "degrees/1,minutes/1,seconds/1", then returns its bytes; 13/1,45/1,0/1 is 13 + 45/60 = 13.75
	 * degrees.
	 */
	private static byte[] photo(String model, String latitude) throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:12:16 10:00:00");
		exif.setAttribute(ExifInterface.TAG_MODEL, model);
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "100/1,30/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		// saveAttributes rewrites the file, so the bytes must be read after it or the tags would
		// be missing.
		exif.saveAttributes();
		return Files.readAllBytes(file.toPath());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks Select, takes the picker request the screen started, and answers it with a content
	 * URI whose stream is the given bytes; the name keeps the two photos' URIs apart.
	 */
	private static void pick(ImageUploadActivity upload, String name, byte[] photo) {
		upload.findViewById(R.id.select).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
		// Robolectric also queues the picker as a plain started activity; dropping it keeps the
		// later peekNextStartedActivity waits from returning at once.
		shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/" + name);
		// The stream is registered before the result is delivered, so the bytes are there when the
		// screen handles the result.
		shadowOf(upload.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
		shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void uploadedPhotosShowOnTheirMap() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.uploadImageBtn).performClick();
		final ImageUploadActivity upload = next(main, ImageUploadActivity.class);

		// Nothing picked: the screen says so and sends nothing.
		upload.findViewById(R.id.upload).performClick();
		assertEquals("Please select a photo first", ShadowToast.getTextOfLatestToast());
		// Reading the photo feed from the server shows that nothing was uploaded: it is still an
		// empty JSON array.
		assertEquals("[]", HttpUtil.read(PUSH_Configuration.BASE_URL + FeedParser.PHOTO_PATH, null));

		pick(upload, "1", photo("Camera A", "13/1,45/1,0/1"));
		assertNotNull(((ImageView) upload.findViewById(R.id.ImageView01)).getDrawable());
		upload.findViewById(R.id.upload).performClick();
		// The upload runs in the background; the screen starting its next activity marks the end,
		// and by then the photo list has been refetched with one entry.
		waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
		assertEquals(1, FeedParser.uploadPhotoBeanList.size());
		// Pops the first upload's started intent so the second wait sees only the next one.
		shadowOf(upload).getNextStartedActivity();
		pick(upload, "2", photo("Camera B", "7/1,30/1,0/1"));
		upload.findViewById(R.id.upload).performClick();
		waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
		PreviewActivity preview = next(upload, PreviewActivity.class);

		final MapView map = preview.findViewById(R.id.mapView);
		// One balloon view per photo is added as a map child, so two children mean both photos
		// were placed.
		waitFor(() -> map.getChildCount() == 2);
		assertEquals(1, map.getOverlays().size());
		// All pins share one overlay that holds both photos as items.
		assertEquals(2, ((PhotoItemizedOverlay) map.getOverlays().get(0)).size());
		View second = map.getChildAt(1);
		// The second photo's 7/1,30/1 gives 7.5 degrees, 7500000 microdegrees; the first photo's
		// 13.75 gives 13750000 at child 0, so children follow upload order.
		assertEquals(7500000, ((MapView.LayoutParams) second.getLayoutParams()).point.getLatitudeE6());
		assertEquals("2026:12:16 10:00:00", text(second, R.id.balloon_item_title));
		assertEquals("Camera B", text(second, R.id.balloon_item_snippet));
		assertEquals(13750000, ((MapView.LayoutParams) map.getChildAt(0).getLayoutParams()).point
				.getLatitudeE6());

		// Clicking the balloon opens that photo's details, whose image loads in the background,
		// hence the wait.
		second.performClick();
		DetailPreviewActivity detail = next(preview, DetailPreviewActivity.class);
		assertEquals("Camera B", text(detail.getWindow().getDecorView(), R.id.modelLabel));
		assertEquals("2026:12:16 10:00:00", text(detail.getWindow().getDecorView(), R.id.dateLable));
		final ImageView image = detail.findViewById(R.id.imageView1);
		waitFor(() -> image.getDrawable() != null);
	}
}

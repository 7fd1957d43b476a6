/*
 * Robolectric tests for the camera screen's two sources and for cancelling. Each test clicks a
 * button, takes the intent the activity started, and answers it with receiveResult as the camera
 * app or picker would. It then checks the next started activity, the path stored under "uri" and
 * the static isGallery flag. A media provider is registered before each test so that resolver
 * calls to the MediaStore authority have something to reach.
 */
package com.tordetix.camera.selfi.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/** The device's media provider: file:// outputs given to the camera app are scanned through it. */
	@Before
	public void mediaProvider() {
		// Only call does any work: for any method it returns a Bundle holding a file Uri for the
		// given path, and every other operation returns null or 0.
		ContentProvider media = new ContentProvider() {
			@Override
			public Bundle call(String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}

			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registered under the MediaStore authority, so content resolver calls to that authority
		// in this process reach this object.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	@Test
	public void cameraPhotoIsStoredAndOpensFrameScreen() throws Exception {
		Activity camera = Robolectric.setupActivity(CameraActivity.class);
		camera.findViewById(R.id.camera).performClick();
		ShadowActivity shadow = shadowOf(camera);
		Intent capture = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera app writes its JPEG where EXTRA_OUTPUT says
		File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output path comes from the intent itself, so the test follows whatever file
		// photoFile() chose, and the 64 × 48 JPEG replaces any file left there by an earlier test.
		Files.copy(new File(Helpers.photo(64, 48, Bitmap.CompressFormat.JPEG)).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// RESULT_OK with null data, as camera apps return when EXTRA_OUTPUT is set; the activity
		// reads the file rather than the intent.
		shadow.receiveResult(capture, Activity.RESULT_OK, null);

		assertEquals(PipImageGallery.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
		// A width of 64 shows that the stored path points at the file the camera wrote.
		assertEquals(64, BitmapFactory.decodeFile(Helpers.storedUri()).getWidth());
		assertFalse(CameraActivity.isGallery);
	}

	@Test
	public void galleryPhotoIsCopiedAndMarked() throws Exception {
		Activity camera = Robolectric.setupActivity(CameraActivity.class);
		camera.findViewById(R.id.gallery).performClick();
		ShadowActivity shadow = shadowOf(camera);
		Intent pick = shadow.getNextStartedActivity();
		String picked = Helpers.photo(40, 30, Bitmap.CompressFormat.JPEG);
		// The picked image is a file Uri, which openInputStream reads directly, so the copy step
		// runs on a real 40 × 30 JPEG.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));

		assertNotNull(shadow.getNextStartedActivity());
		// Both sources write photo.jpg, so a width of 40 shows that the file now holds the copied
		// picture.
		assertEquals(40, BitmapFactory.decodeFile(Helpers.storedUri()).getWidth());
		assertTrue(CameraActivity.isGallery);
	}

	@Test
	public void cancelledRequestStoresNothing() {
		Activity camera = Robolectric.setupActivity(CameraActivity.class);
		camera.findViewById(R.id.camera).performClick();
		ShadowActivity shadow = shadowOf(camera);
		// RESULT_CANCELED returns before anything is written, so no path is stored and no screen
		// follows.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// Robolectric gives each test fresh preferences, so null means this test stored nothing.
		assertNull(Helpers.storedUri());
		assertNull(shadow.getNextStartedActivity());
	}
}

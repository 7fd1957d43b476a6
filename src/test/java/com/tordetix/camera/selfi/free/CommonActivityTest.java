/*
 * Robolectric tests for the effect screen, CommonActivity. Each test opens it through open(),
 * which stores a photo path as CameraActivity would, can cut the network, then starts the activity
 * and drains the main looper. The offline tests check the local effect gallery, the thumbnail
 * highlighting and the alpha seek bar. The online tests start a local content server and wait for
 * the background fetch. The rest cover EXIF rotation, saving and the back button.
 */
package com.tordetix.camera.selfi.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ContentServer;
import utils.CommonClass;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
	/**
	 * Started only by the online tests; stopServer closes it after each test so the next test can
	 * start its own.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	private CommonActivity open(boolean online, String photo) {
		Helpers.storeUri(photo);
		// With no active network the activity takes its offline path while it is created, so the
		// network has to go before setupActivity.
		if (!online)
			Helpers.goOffline();
		CommonActivity common = Robolectric.setupActivity(CommonActivity.class);
		// Runs any work posted to the main thread, so views that are filled in after onCreate are
		// ready before the test inspects them.
		shadowOf(Looper.getMainLooper()).idle();
		return common;
	}

	private static int resId(ImageView v) {
		// The drawable resource id that Robolectric recorded for an ImageView, which the tests
		// compare with the effect arrays.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void offlineEffectIsPickedHighlightedAndFadedByTheBar() throws Exception {
		// isGallery is static and carries over between tests, so it is reset here so that no EXIF
		// rotation is applied.
		CameraActivity.isGallery = false;
		CommonActivity common = open(false, Helpers.photo(200, 100, Bitmap.CompressFormat.PNG));
		// The 200 × 100 PNG is shown at its full width, unrotated.
		assertEquals(200, ((BitmapDrawable) ((ImageView) common.findViewById(R.id.mainView))
				.getDrawable()).getBitmap().getWidth());
		Gallery gallery = (Gallery) common.findViewById(R.id.gallery);
		// Six entries, the length of the local effect arrays.
		assertEquals(6, gallery.getAdapter().getCount());
		ImageView effect = (ImageView) common.findViewById(R.id.frameView);
		SeekBar seek = (SeekBar) common.findViewById(R.id.seekBar);
		seek.setProgress(9);
		assertEquals(0.3f, effect.getAlpha(), 0.001); // no effect picked: the bar does nothing

		ImageView first = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		ImageView second = (ImageView) gallery.getAdapter().getView(1, null, gallery);
		// Picking position 0 sets effect_1 as the background of the effect view and swaps that
		// thumbnail for its highlighted version.
		gallery.performItemClick(first, 0, 0);
		assertEquals(CommonClass.effect_array[0], shadowOf(effect.getBackground()).getCreatedFromResId());
		assertEquals(CommonClass.selected_thumb_effect_array[0], resId(first));
		// Picking another position restores the previous thumbnail, so only one thumbnail is
		// highlighted at a time.
		gallery.performItemClick(second, 1, 1);
		assertEquals(CommonClass.thumb_effect_array[0], resId(first));
		assertEquals(CommonClass.selected_thumb_effect_array[1], resId(second));

		// Once an effect is picked, progress 7 maps to an alpha of 0.7.
		seek.setProgress(7);
		assertEquals(0.7f, effect.getAlpha(), 0.001);
	}

	@Test
	public void onlineEffectListComesFromTheServer() throws Exception {
		server = ContentServer.start();
		CommonActivity common = open(true, Helpers.photo(200, 100, Bitmap.CompressFormat.PNG));
		Gallery gallery = (Gallery) common.findViewById(R.id.gallery);
		// The adapter is set only when the background fetch returns, so the test keeps pumping the
		// main looper until it appears.
		Helpers.waitFor(() -> gallery.getAdapter() != null);
		// The screen using MyAdapter shows that the list came from the server, and the count of
		// six comes from wallArray.
		assertTrue(gallery.getAdapter() instanceof MyAdapter);
		assertEquals(6, gallery.getAdapter().getCount());

		ImageView thumb = (ImageView) gallery.getAdapter().getView(2, null, gallery);
		gallery.performItemClick(thumb, 2, 2);
		assertEquals(CommonClass.selected_thumb_effect_array[2], resId(thumb));
		ImageView effect = (ImageView) common.findViewById(R.id.frameView);
		// For an online effect the picture is downloaded in the background, so the drawable
		// appears later.
		Helpers.waitFor(() -> effect.getDrawable() != null);
		// effect_3.png is plain blue (30, 60, 200)
		Bitmap served = ((BitmapDrawable) effect.getDrawable()).getBitmap();
		// A blue channel within 8 of 200 shows that the served picture is the one displayed.
		assertEquals(200, served.getPixel(1, 1) & 0xff, 8);
	}

	@Test
	public void failedFetchFallsBackToTheLocalEffects() throws Exception {
		// Waiting for the first adapter lets the first fetch succeed before the server is stopped.
		server = ContentServer.start();
		Gallery first = (Gallery) open(true, Helpers.photo(200, 100, Bitmap.CompressFormat.PNG))
				.findViewById(R.id.gallery);
		Helpers.waitFor(() -> first.getAdapter() != null);
		server.stop(0); // a later fetch in the same process fails
		server = null;
		CommonActivity common = open(true, Helpers.photo(200, 100, Bitmap.CompressFormat.PNG));
		Gallery gallery = (Gallery) common.findViewById(R.id.gallery);
		Helpers.waitFor(() -> gallery.getAdapter() != null);
		// After the failed fetch the screen falls back to GetWallQuery's own ImageAdapter and
		// reports the failure with a toast.
		assertTrue(gallery.getAdapter() instanceof GetWallQuery.ImageAdapter);
		assertEquals("some error occured", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryPhotoIsTurnedByItsExif() throws Exception {
		String photo = Helpers.photo(200, 100, Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(photo);
		// EXIF orientation 6 means a 90° clockwise turn, so the 200 × 100 photo should be shown as
		// 100 × 200.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		// Only gallery photos are turned, so the flag must be set for this case.
		CameraActivity.isGallery = true;
		CommonActivity common = open(false, photo);
		Bitmap shown = ((BitmapDrawable) ((ImageView) common.findViewById(R.id.mainView))
				.getDrawable()).getBitmap();
		assertEquals(100, shown.getWidth());
		assertEquals(200, shown.getHeight());
	}

	@Test
	public void doneSavesTheCompositionAndOpensDone() throws Exception {
		CommonActivity common = open(false, Helpers.photo(200, 100, Bitmap.CompressFormat.PNG));
		// Done saves the composition to a file, keeps its path in CommonClass.url and opens
		// DoneActivity.
		common.findViewById(R.id.ivdone).performClick();
		assertNotNull(BitmapFactory.decodeFile(CommonClass.url));
		// The saved file is named after the activity's public filename.
		assertTrue(CommonClass.url.endsWith(CommonActivity.filename));
		assertEquals(DoneActivity.class.getName(),
				shadowOf(common).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backHidesGalleryAndFooter() throws Exception {
		CommonActivity common = open(false, Helpers.photo(200, 100, Bitmap.CompressFormat.PNG));
		// Back hides the gallery and the footer bar instead of leaving the screen.
		common.findViewById(R.id.ivback).performClick();
		assertEquals(View.INVISIBLE, common.findViewById(R.id.gallery).getVisibility());
		assertEquals(View.INVISIBLE, common.findViewById(R.id.bottomlinear).getVisibility());
	}
}

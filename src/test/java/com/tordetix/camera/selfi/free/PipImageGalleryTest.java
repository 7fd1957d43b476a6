/*
 * Robolectric tests for the frame screen, PipImageGallery. open() stores a 200 × 200 red and blue
 * photo, can go offline, then starts the activity and drains the looper. Tests then tap frames in
 * Gallery01, sample pixels of the blurred background and the masked photo, drag the photo, and go
 * through the done and back dialogs. The online tests use a local content server and waitFor,
 * because the frame list and images arrive from background work.
 */
package com.tordetix.camera.selfi.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PipImageGalleryTest {
	/**
	 * Started only by the online tests and closed after each test by stopServer.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	private PipImageGallery open(boolean online) throws Exception {
		// Each call writes a fresh 200 × 200 photo, red on the left half and blue on the right,
		// and stores it as the current picture.
		Helpers.storeUri(Helpers.photo(200, 200, Bitmap.CompressFormat.PNG));
		if (!online)
			Helpers.goOffline();
		PipImageGallery pip = Robolectric.setupActivity(PipImageGallery.class);
		shadowOf(Looper.getMainLooper()).idle();
		return pip;
	}

	private static Bitmap shown(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** Checks the masked photo: photo pixels at (inX, inY) inside the frame's box, transparent at a corner. */
	private static void assertMasked(PipImageGallery pip, int inX, int inY) {
		Bitmap masked = shown((ImageView) pip.findViewById(R.id.imageView01));
		// The sample points are passed in already scaled by widthRatio, and (2, 2) lies outside
		// the frame boxes the tests use.
		assertEquals(255, Color.alpha(masked.getPixel(inX, inY)));
		assertEquals(0, Color.alpha(masked.getPixel(2, 2)));
	}

	@Test
	public void offlineBlursThePhotoAndMasksItIntoATappedFrame() throws Exception {
		PipImageGallery pip = open(false);
		// Sample positions are taken from the activity's static width, so they scale with the
		// screen.
		int w = PipImageGallery.width;
		Bitmap blurred = shown((ImageView) pip.findViewById(R.id.mainimage));
		// At the middle, where red meets blue, the blur mixes both colours; at x = 2 the whole
		// neighbourhood is red, so that pixel stays pure red.
		int edge = blurred.getPixel(w / 2, w / 2);
		assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);
		assertEquals(Color.RED, blurred.getPixel(2, w / 2));

		Gallery ga = (Gallery) pip.findViewById(R.id.Gallery01);
		// Offline, the gallery lists the eight local frames.
		assertEquals(8, ga.getAdapter().getCount());
		// A null view is enough because the click handler goes by position. widthRatio maps the
		// 720-based box onto this screen: with a ratio of 0.5, (200, 300) becomes (100, 150),
		// which is inside mask_1's box.
		ga.performItemClick(null, 0, 0);
		// mask_1's box is x 138..583, y 81..607 on 720
		assertMasked(pip, (int) (200 * pip.widthRatio), (int) (300 * pip.widthRatio));
		ImageView frame = (ImageView) pip.findViewById(R.id.frameimageView);
		assertEquals(View.VISIBLE, frame.getVisibility());
		// The frame image is scaled to the full width.
		assertEquals(w, shown(frame).getWidth());
	}

	@Test
	public void dragMovesTheMaskedPhoto() throws Exception {
		PipImageGallery pip = open(false);
		((Gallery) pip.findViewById(R.id.Gallery01)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView photo = (ImageView) pip.findViewById(R.id.imageView01);
		long t = SystemClock.uptimeMillis();
		// Down at (10, 10), then a move to (40, 50); a translation of exactly (30, 40) also shows
		// that the masked photo starts untranslated.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 50, 0));
		float[] m = new float[9];
		photo.getImageMatrix().getValues(m);
		assertEquals(30f, m[Matrix.MTRANS_X], 0.01);
		assertEquals(40f, m[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void onlineListsTheServersFramesAndLoadsTheTappedOne() throws Exception {
		server = ContentServer.start();
		PipImageGallery pip = open(true);
		Gallery ga = (Gallery) pip.findViewById(R.id.Gallery01);
		Helpers.waitFor(() -> ga.getAdapter() != null);
		// The server lists 38 frames against the 8 local ones, and success is reported with a
		// toast.
		assertEquals(38, ga.getAdapter().getCount());
		assertEquals("Success", ShadowToast.getTextOfLatestToast());

		// Position 8 exists only in the online list; scaled by widthRatio as in the offline test,
		// (360, 460) falls inside mask_9's box.
		ga.performItemClick(null, 8, 8);
		// mask_9 (online only) has its box at x 234..489, y 290..641 on 720
		assertMasked(pip, (int) (360 * pip.widthRatio), (int) (460 * pip.widthRatio));
		ImageView frame = (ImageView) pip.findViewById(R.id.frameimageView);
		Helpers.waitFor(() -> frame.getDrawable() != null);
		// frame_09's border, served by the content server
		Bitmap served = shown(frame);
		// A point on the border, given on a 720 grid and scaled to the bitmap's real size, for
		// example 228 × 360 / 720 = 114 for a bitmap 360 px wide.
		int x = 228 * served.getWidth() / 720, y = 460 * served.getHeight() / 720;
		// A non-zero alpha at that point shows that the served frame, border included, is the one
		// displayed.
		assertNotEquals(0, Color.alpha(served.getPixel(x, y)));
	}

	@Test
	public void failedFetchFallsBackToTheLocalThumbs() throws Exception {
		server = ContentServer.start();
		Gallery first = (Gallery) open(true).findViewById(R.id.Gallery01);
		// The first fetch has to succeed before the server goes down.
		Helpers.waitFor(() -> first.getAdapter() != null);
		server.stop(0); // a later fetch in the same process fails
		server = null;
		PipImageGallery pip = open(true);
		Gallery ga = (Gallery) pip.findViewById(R.id.Gallery01);
		Helpers.waitFor(() -> ga.getAdapter() != null);
		// After the failed fetch the screen falls back to the eight local thumbnails and shows an
		// error toast.
		assertEquals(8, ga.getAdapter().getCount());
		assertEquals("some error occurred..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAStoredPhotoItCloses() {
		// Offline, so no fetch starts; with no "uri" stored the activity shows a toast and
		// finishes at once.
		Helpers.goOffline();
		PipImageGallery pip = Robolectric.setupActivity(PipImageGallery.class);
		assertTrue(pip.isFinishing());
		assertEquals("something went wrong,please select Photo again", ShadowToast.getTextOfLatestToast());
		// A stored path to a file that does not exist also makes the activity finish.
		Helpers.storeUri(new File(Environment.getExternalStorageDirectory(), "deleted.png").getAbsolutePath());
		assertTrue(Robolectric.setupActivity(PipImageGallery.class).isFinishing());
	}

	@Test
	public void doneYesSavesWhatTheScreenShowsAndOpensEffects() throws Exception {
		// Plants pipimage0.png to pipimage59.png in PipLock first, to prove that the save
		// overwrites none of them.
		BooleanSupplier earlierKept = Helpers.earlierSaves("PipLock");
		PipImageGallery pip = open(false);
		((Gallery) pip.findViewById(R.id.Gallery01)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Done asks for confirmation, and only the positive button saves.
		pip.findViewById(R.id.done).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		String saved = Helpers.storedUri();
		// The saved PNG gets a numbered pipimage name in PipLock and replaces the stored "uri", so
		// the effect screen opens the composition rather than the original photo.
		assertTrue(saved.matches(".*/PipLock/pipimage\\d+\\.png"));
		Bitmap png = BitmapFactory.decodeFile(saved);
		// Its width equals the screen width because it captures what the screen shows.
		assertEquals(PipImageGallery.width, png.getWidth());
		assertTrue(earlierKept.getAsBoolean());
		Intent next = shadowOf(pip).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backNoReturnsToTheCamera() throws Exception {
		PipImageGallery pip = open(false);
		// Back opens a dialog instead of leaving; its negative button returns to CameraActivity
		// and finishes this screen.
		pip.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CameraActivity.class.getName(),
				shadowOf(pip).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pip.isFinishing());
	}
}

/*
 * Robolectric tests for the screens that follow the effect screen: DoneActivity, FinalActivity and
 * the share paths they start. Before each test a 300 × 200 picture is saved through
 * CommonClass.writeBitmapToFile as Selfie1.png, which leaves its path in CommonClass.url as the
 * effect screen would. FinalActivity is opened with that path as its "uri" extra. Each test clicks
 * a button, drains the looper and inspects the next started intent. Target apps are installed with
 * Helpers.sendTarget or installPackage, so that both the installed branch and the missing branch
 * run.
 */
package com.tordetix.camera.selfi.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import utils.CommonClass;
import utils.FbShareActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Path of the picture saved before each test, which most share targets are expected to send.
	 */
	private String saved;

	/** A composition saved as the effect screen saves it. */
	@Before
	public void savedComposition() throws Exception {
		CommonClass.url = CommonClass.writeBitmapToFile(
				BitmapFactory.decodeFile(Helpers.photo(300, 200, Bitmap.CompressFormat.PNG)), "Selfie1.png");
		saved = CommonClass.url;
	}

	private FinalActivity openFinal() {
		// setup runs the activity from create through resume, and idle then runs anything posted
		// along the way.
		FinalActivity fin = Robolectric.buildActivity(FinalActivity.class,
				new Intent().putExtra("uri", saved)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return fin;
	}

	private static Intent next(android.app.Activity a) {
		// Clicks and handlers that were posted run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void doneShowsThePictureAndShareSavesACopyForTheShareScreen() throws Exception {
		// Plants pipimage0.png to pipimage59.png in PipCamera, to prove that the share copy
		// overwrites none of them.
		BooleanSupplier earlierKept = Helpers.earlierSaves("PipCamera");
		DoneActivity done = Robolectric.setupActivity(DoneActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// DoneActivity shows the picture at CommonClass.url at its full width of 300 px.
		assertEquals(300, ((BitmapDrawable) ((ImageView) done.findViewById(R.id.savedimage)).getDrawable())
				.getBitmap().getWidth());
		// Share writes a numbered copy into PipCamera, stores its path under "uri" and passes the
		// same path to FinalActivity.
		done.findViewById(R.id.ivshare).performClick();
		String copy = Helpers.storedUri();
		assertTrue(copy.matches(".*/PipCamera/pipimage\\d+\\.png"));
		assertTrue(BitmapFactory.decodeFile(copy).getWidth() > 0);
		assertTrue(earlierKept.getAsBoolean());
		Intent fin = next(done);
		assertEquals(FinalActivity.class.getName(), fin.getComponent().getClassName());
		assertEquals(copy, fin.getStringExtra("uri"));
	}

	@Test
	public void reshootOpensTheCamera() {
		DoneActivity done = Robolectric.setupActivity(DoneActivity.class);
		// Reshoot leads back to CameraActivity.
		done.findViewById(R.id.ivreshoot).performClick();
		assertEquals(CameraActivity.class.getName(), next(done).getComponent().getClassName());
	}

	@Test
	public void finalShowsThePreviewAtShareImgSizeAndClosesWithoutOne() {
		Bitmap preview = ((BitmapDrawable) ((ImageView) openFinal().findViewById(R.id.ivfinal))
				.getDrawable()).getBitmap();
		Bitmap size = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				R.drawable.share_img);
		// The preview is scaled to the size of the share_img drawable, whatever the picture's own
		// size.
		assertEquals(size.getWidth(), preview.getWidth());
		assertEquals(size.getHeight(), preview.getHeight());
		// With no "uri" extra, or with a path to a file that does not exist, FinalActivity
		// finishes during setup.
		assertTrue(Robolectric.buildActivity(FinalActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(FinalActivity.class,
				new Intent().putExtra("uri", saved + ".deleted")).setup().get().isFinishing());
	}

	@Test
	public void facebookGetsCaptionAndImageThroughFbShare() throws Exception {
		FinalActivity fin = openFinal();
		((EditText) fin.findViewById(R.id.texbox)).setText("hello");
		// Facebook goes through FbShareActivity, with the caption and the path carried as extras.
		fin.findViewById(R.id.facebook).performClick();
		Intent fb = next(fin);
		assertEquals(FbShareActivity.class.getName(), fb.getComponent().getClassName());

		// The same intent is replayed into FbShareActivity twice: first with no Facebook app,
		// which gives a toast and a finish, then after sendTarget adds a matching activity, which
		// starts the send.
		FbShareActivity missing = Robolectric.buildActivity(FbShareActivity.class, fb).create().get();
		assertEquals("Facebook not Installed", ShadowToast.getTextOfLatestToast());
		assertTrue(missing.isFinishing());

		Helpers.sendTarget("com.facebook.katana");
		Intent sent = next(Robolectric.buildActivity(FbShareActivity.class, fb).create().get());
		assertEquals("com.facebook.katana", sent.getPackage());
		assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The stream is a file Uri pointing at the saved picture.
		assertEquals(Uri.fromFile(new File(saved)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void instagramSendsWhenInstalledElseOffersTheStore() {
		FinalActivity fin = openFinal();
		// Without the app a dialog appears, and its positive button opens that app's store page.
		fin.findViewById(R.id.instagram).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.instagram.android",
				next(fin).getDataString());

		// Only the package is installed here, with no matching activity added, and the click now
		// sends directly.
		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		shadowOf(fin.getPackageManager()).installPackage(instagram);
		fin.findViewById(R.id.instagram).performClick();
		Intent sent = next(fin);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.instagram.android", sent.getPackage());
		assertEquals(Uri.fromFile(new File(saved)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void twitterNeedsANetworkThenSendsTheSavedPicture() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored for the second half of the test.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		FinalActivity fin = openFinal();
		// With no network the Twitter share is refused with a toast.
		fin.findViewById(R.id.twitter).performClick();
		assertEquals("Please connect to Internet for further Action....", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		Helpers.sendTarget("com.twitter.android");
		fin.findViewById(R.id.twitter).performClick();
		Intent sent = next(fin);
		assertEquals("com.twitter.android", sent.getPackage());
		// Twitter's stream is built from CommonClass.url, which here holds the same path as saved.
		assertEquals(Uri.fromFile(new File(CommonClass.url)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void whatsappAndGooglePlusReachTheirApps() throws Exception {
		FinalActivity fin = openFinal();
		Helpers.sendTarget("com.whatsapp");
		fin.findViewById(R.id.whatsapp).performClick();
		Intent wa = next(fin);
		// This intent names an explicit component in the WhatsApp package instead of being
		// restricted by package alone.
		assertEquals("com.whatsapp", wa.getComponent().getPackageName());
		assertEquals(Uri.fromFile(new File(saved)), wa.getParcelableExtra(Intent.EXTRA_STREAM));

		// Google+ goes through OtherShare with type 3: a toast while the app is missing, then
		// after sendTarget a send with "Pip Camera" as its subject.
		fin.findViewById(R.id.gplus).performClick();
		assertEquals("Google+ not Installed", ShadowToast.getTextOfLatestToast());
		Helpers.sendTarget("com.google.android.apps.plus");
		fin.findViewById(R.id.gplus).performClick();
		Intent sent = next(fin);
		assertEquals("com.google.android.apps.plus", sent.getPackage());
		assertEquals("Pip Camera", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(new File(saved)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void othersOpenTheChooserWithTheImage() {
		FinalActivity fin = openFinal();
		fin.findViewById(R.id.others).performClick();
		Intent chooser = next(fin);
		// Others wraps the send intent in a system chooser, where it is found under EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(saved)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backClosesAndHomeOpensStart() {
		FinalActivity fin = openFinal();
		fin.findViewById(R.id.homebtn).performClick();
		Intent home = next(fin);
		assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
		// Home starts StartActivity with CLEAR_TOP, so if StartActivity is already in the task,
		// the screens above it are removed.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		FinalActivity other = openFinal();
		// Back simply finishes this screen.
		other.findViewById(R.id.backbtn).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void promoRotatesAndOpensItsStoreLinkAndTheAdShowsItself() {
		ActivityController<FinalActivity> controller = Robolectric.buildActivity(FinalActivity.class,
				new Intent().putExtra("uri", saved)).setup();
		FinalActivity fin = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// An "Ad" dialog appears on its own once the screen is set up.
		assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ImageSwitcher promo = (ImageSwitcher) fin.findViewById(R.id.adsviewone);
		Object before = promo.getCurrentView();
		// Five seconds of looper time move the promo switcher to another view, and clicking the
		// switcher opens its store link.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotSame(before, promo.getCurrentView());
		promo.performClick();
		assertEquals("market://details?id=com.filter.photo.sketch.free", next(fin).getDataString());

		controller.pause().stop().destroy(); // as on rotation: no finish()
		// After destroy without finish the rotation has stopped, so five more seconds leave the
		// same view showing.
		Object last = promo.getCurrentView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertSame(last, promo.getCurrentView());
	}
}

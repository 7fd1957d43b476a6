/*
 * Test helpers that the screen tests share. photo writes a two-colour picture to a temporary file.
 * storeUri and storedUri use the same "Timer"/"uri" preference that the app uses to pass the
 * current picture between screens. goOffline and sendTarget set the network state and the
 * installed apps the code sees. earlierSaves plants files so that overwrites can be detected, and
 * waitFor drives the main looper while background fetches run.
 */
package com.tordetix.camera.selfi.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** What the tests share: a photo they make, the stored "uri", other apps, and waiting on threads. */
class Helpers {

	/** A photo with a red left half and a blue right half, written to a file in the given format. */
	static String photo(int w, int h, Bitmap.CompressFormat format) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The bitmap is filled red, then every column from x = w / 2 onward is painted blue: for w
		// = 200, columns 0–99 are red and 100–199 are blue, giving a sharp edge that the blur
		// tests look for.
		b.eraseColor(Color.RED);
		for (int x = w / 2; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, Color.BLUE);
		// The suffix matches the format so that decoders and the EXIF code see a consistent file,
		// and createTempFile gives a new name on each call.
		File f = File.createTempFile("photo", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(format, 100, out);
		}
		return f.getAbsolutePath();
	}

	static void storeUri(String path) {
		// commit writes synchronously, so an activity started straight afterwards can read the
		// value.
		prefs().edit().putString("uri", path).commit();
	}

	static String storedUri() {
		// Null when nothing has been stored, which the cancel test relies on.
		return prefs().getString("uri", null);
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Timer", Context.MODE_PRIVATE);
	}

	static void goOffline() {
		// After this, getActiveNetworkInfo returns null for the rest of the test.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Installs an app whose activity takes ACTION_SEND of images. */
	static void sendTarget(String pkg) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The activity name is just pkg + ".Share"; intents restricted with setPackage only match
		// on the package.
		ComponentName cn = new ComponentName(pkg, pkg + ".Share");
		pm.addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter("android.intent.action.SEND");
		filter.addCategory("android.intent.category.DEFAULT");
		filter.addDataType("image/*");
		pm.addIntentFilterForActivity(cn, filter);
	}

	/**
	 * Writes pipimage0.png to pipimage59.png into the folder, as saves from earlier minutes would be
	 * named, and returns a check that none of them has been overwritten.
	 */
	static BooleanSupplier earlierSaves(String folder) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		// Each file holds exactly one byte, so a save that reused one of these names would change
		// its length.
		for (int s = 0; s < 60; s++)
			Files.write(new File(dir, "pipimage" + s + ".png").toPath(), new byte[] { 1 });
		return () -> {
			for (int s = 0; s < 60; s++)
				if (new File(dir, "pipimage" + s + ".png").length() != 1)
					return false;
			return true;
		};
	}

	/** Runs the main looper until the condition holds, while background threads (fetches) work. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart, about 10 s in all, and idles the main looper each
		// round so that results posted by background threads are run.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last check after the loop tells a success on the final round apart from a timeout.
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}
}

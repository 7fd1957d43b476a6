/*
 * Holds static data that several screens share: three parallel arrays of effect drawables and the
 * path of the last saved picture. It also writes bitmaps as PNG files into the same PipCamera
 * folder on external storage that the camera screen uses.
 */
package utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.tordetix.camera.selfi.free.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The local effects and the last saved effect picture, shared by the effect, done and share
 * screens.
 */
public class CommonClass {
	/** Full path of the last picture CommonActivity saved. */
	public static String url;

	/** Entry i of these three arrays belongs to the same effect, the gallery position i. */
	public static int[] effect_array = { R.drawable.effect_1, R.drawable.effect_2,
			R.drawable.effect_3, R.drawable.effect_4, R.drawable.effect_5, R.drawable.effect_6 };
	/**
	 * The plain thumbnail for each effect, which MyAdapter shows at the same position.
	 */
	public static int[] thumb_effect_array = { R.drawable.effect_thumb_1,
			R.drawable.effect_thumb_2, R.drawable.effect_thumb_3, R.drawable.effect_thumb_4,
			R.drawable.effect_thumb_5, R.drawable.effect_thumb_6 };
	/**
	 * The highlighted thumbnail, swapped in for the effect that has been picked.
	 */
	public static int[] selected_thumb_effect_array = { R.drawable.effect_thumb_selected_1,
			R.drawable.effect_thumb_selected_2, R.drawable.effect_thumb_selected_3,
			R.drawable.effect_thumb_selected_4, R.drawable.effect_thumb_selected_5,
			R.drawable.effect_thumb_selected_6 };

	/** Writes the bitmap as PNG under PipCamera on external storage and returns its full path. */
	public static String writeBitmapToFile(Bitmap bitmap, String filename) throws Exception {
		// mkdirs runs on every call so the first save creates the folder; a file that already has
		// this name is overwritten.
		File dir = new File(Environment.getExternalStorageDirectory(), "PipCamera");
		dir.mkdirs();
		File file = new File(dir, filename);
		FileOutputStream f = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality of 100 has no effect. The finally block closes the
			// stream even if compress throws, and the exception then reaches the caller.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
		} finally {
			f.close();
		}
		return file.getAbsolutePath();
	}
}

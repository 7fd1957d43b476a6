/*
 * Shows a photo, read from the path stored under "uri" in the "Timer" preferences, beneath a
 * square overlay whose opacity a seek bar sets, then saves the combined layout as a PNG and opens
 * DoneActivity. onCreate decodes the photo scaled down toward the screen size, rotates it by its
 * EXIF orientation when CameraActivity.isGallery is set, and fills the effect gallery through
 * GetWallQuery when a network is connected, or through ImageAdapter's local thumbnails otherwise.
 * Both item listeners share position_previous and v_previous to restore the old thumbnail and
 * highlight the new one. Each selection installs a fresh seek bar listener that maps progress
 * 0..10 to alpha 0.0..1.0.
 */
package com.tordetix.camera.selfi.free;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import utils.CommonClass;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CommonActivity extends Activity implements OnClickListener {
	int widthRatio;
	int heightRatio;
	private ImageView back;
	private ImageView done;
	Context mcontext;
	Resources r;
	SharedPreferences mSharedpreference;
	/**
	 * Filled from the display metrics in onCreate; the overlay is laid out as a square of
	 * screenWidth on each side.
	 */
	public static int screenWidth = 0, screenHeight = 0;
	private Bitmap srcBitmap;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private RelativeLayout.LayoutParams params;
	/**
	 * Replaced by an empty list on every onCreate; MyListener reads the overlay name from it at
	 * the tapped gallery position.
	 */
	public static ArrayList<String> wallArray;
	private ImageView mainImage, effectImage;
	float value;
	private RelativeLayout mainRelative;
	Editor editor;
	private String uri;
	private Gallery mGallery;
	private LinearLayout llcommonfooter;
	public static String filename;
	private SeekBar seek;
	BitmapFactory.Options bmpFactoryOptions;

	public void onBack(View v) {
		Log.d("hp", "inside back view");

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.animation_enter,
				R.anim.animation_leave);
		setContentView(R.layout.commonlayout);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		final DisplayMetrics displaymetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
		wallArray = new ArrayList<String>();
		mainRelative = (RelativeLayout) findViewById(R.id.mainrelative);
		llcommonfooter = (LinearLayout) findViewById(R.id.bottomlinear);
		mGallery = (Gallery) findViewById(R.id.gallery);
		// The network state decides the gallery source: online it is handed to GetWallQuery with
		// both listeners, offline it gets the local ImageAdapter and the local-drawable listener.
		if (isNetworkAvailable()) {
			new GetWallQuery(CommonActivity.this, mGallery, new MyListener(),
					new MyListenerone());

		} else {
			Toast.makeText(this, "No network connection", Toast.LENGTH_SHORT)
					.show();
			mGallery.setAdapter(new ImageAdapter());
			mGallery.setOnItemClickListener(new MyListenerone());
		}

		back = (ImageView) findViewById(R.id.ivback);
		back.setOnClickListener(this);

		done = (ImageView) findViewById(R.id.ivdone);
		done.setOnClickListener(this);

		seek = (SeekBar) findViewById(R.id.seekBar);

		// Progress 5 fits the default maximum of 100, so it survives the maximum dropping to 10
		// and the thumb starts at the middle.
		seek.setProgress(5);
		seek.setMax(10);

		mcontext = getApplicationContext();
		r = getResources();

		mSharedpreference = getSharedPreferences("Timer",
				Context.MODE_PRIVATE);
		mainImage = (ImageView) findViewById(R.id.mainView);
		effectImage = (ImageView) findViewById(R.id.frameView);

		// Square overlay of screenWidth by screenWidth with a 10 px margin on each side, stretched
		// to fill it with FIT_XY.
		params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
		params.setMargins(10, 10, 10, 10);

		effectImage.setLayoutParams(params);
		effectImage.setScaleType(ScaleType.FIT_XY);
		// The path must already be stored before this activity starts, because the decode below
		// builds a File from it.
		uri = mSharedpreference.getString("uri", null);

		Bitmap seekbit = BitmapFactory.decodeResource(getResources(),
				R.drawable.bar_back);
		// Stretches the bar background to three quarters of the screen width while keeping its own
		// height.
		Bitmap seekDestimg = Bitmap.createScaledBitmap(seekbit, 3 * screenWidth
				/ 4,
				seekbit.getHeight(), false);
		Drawable seekbitmap = new BitmapDrawable(getResources(), seekDestimg);
		seek.setProgressDrawable(seekbitmap);

		// The target is the full width by 70% of the height, so on a 1080x1920 screen the photo is
		// decoded to cover at least 1080x1344.
		srcBitmap = decodeFile(new File(uri), screenWidth, 7 * screenHeight / 10);
		if (CameraActivity.isGallery)
			try {
				ExifInterface exif = new ExifInterface(uri);
				int exifOrientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				Log.d("EXIF", "Exif: " + exifOrientation);
				Matrix matrix = new Matrix();
				// EXIF value 6 rotates 90°, 3 rotates 180° and 8 rotates 270°. Any other value
				// leaves the matrix as identity, so createBitmap returns an unrotated copy. An
				// exception keeps the bitmap that was already decoded.
				if (exifOrientation == 6) {
					matrix.postRotate(90);
				} else if (exifOrientation == 3) {
					matrix.postRotate(180);
				} else if (exifOrientation == 8) {
					matrix.postRotate(270);
				}
				srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
						srcBitmap.getWidth(), srcBitmap.getHeight(), matrix,
						true);

			} catch (Exception e) {

			}

		mainImage.setImageBitmap(srcBitmap);
		// The overlay starts at 30% opacity until the seek bar is moved.
		effectImage.setAlpha(0.3f);

	}

	@Override
	public void onClick(View v) {
		// Back only hides the gallery and footer here. The activity itself is closed through
		// onBack.
		switch (v.getId()) {
		case R.id.ivback: {
			back.setImageResource(R.drawable.back);
			mGallery.setVisibility(View.INVISIBLE);
			llcommonfooter.setVisibility(View.INVISIBLE);

		}
			break;
		case R.id.ivdone: {
			done.setImageResource(R.drawable.done);
			// The drawing cache holds the photo and overlay as laid out, and that is what gets
			// written. If that fails, a toast asks to try again and DoneActivity does not open.
			mainRelative.setDrawingCacheEnabled(true);
			Date d = new Date();
			try {
				// The name is made unique per save from the current time in milliseconds, and it
				// is kept in the static filename.
				filename = "Selfie" + d.getTime() + ".png";
				CommonClass.url = (CommonClass.writeBitmapToFile(
						mainRelative.getDrawingCache(), filename));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "try again...", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent finalintent = new Intent(getApplicationContext(),
					DoneActivity.class);
			startActivity(finalintent);
			finish();
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Highlight state shared by both gallery listeners, so the thumbnail selected last is restored
	 * whichever listener handled it.
	 */
	private int position_previous = 0;
	private View v_previous = null;

	public class MyListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Appends the name at this gallery position to the base address; ImageLoader loads it
			// into the overlay asynchronously as RGB_565.
			imageLoader.displayImage(
					"http://images.example/demo/images/effect/"
							+ wallArray.get(position), effectImage, options);
			effectImage.setVisibility(View.VISIBLE);

			// restore the thumbnail of the previously selected effect
			if (v_previous != null) {
				((ImageView) v_previous)
						.setImageResource(CommonClass.thumb_effect_array[position_previous]);
				v_previous.invalidate();
			}

			// set new highlight
			v_previous = view;
			position_previous = position;
			((ImageView) view)
					.setImageResource(CommonClass.selected_thumb_effect_array[position]);

			// Each selection replaces the previous listener. The alpha is progress divided by 10,
			// so progress 7 gives 0.7.
			seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekbar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekbar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekbar, int progress,
						boolean fromUser) {
					value = seek.getProgress() / 10f;
					effectImage.setAlpha(value);
				}
			});

		}
	}

	public class MyListenerone implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses the local drawable at the same index, so the gallery position must lie within
			// effect_array.
			effectImage.setBackgroundResource(CommonClass.effect_array[position]);

			effectImage.setVisibility(View.VISIBLE);

			// restore the thumbnail of the previously selected effect
			if (v_previous != null) {
				((ImageView) v_previous)
						.setImageResource(CommonClass.thumb_effect_array[position_previous]);
				v_previous.invalidate();
			}

			// set new highlight
			v_previous = view;
			position_previous = position;
			((ImageView) view)
					.setImageResource(CommonClass.selected_thumb_effect_array[position]);

			seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekbar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekbar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekbar, int progress,
						boolean fromUser) {
					value = seek.getProgress() / 10f;
					effectImage.setAlpha(value);
				}
			});
		}
	}

	/**
	 * The count comes from effect_array but the images come from thumb_effect_array, so the
	 * thumbnail array must be at least as long. A new 120 dp square view is built on every call,
	 * and convertView is not reused.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CommonClass.effect_array.length;

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(CommonActivity.this);
			iv.setImageResource(CommonClass.thumb_effect_array[position]);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setLayoutParams(new Gallery.LayoutParams(getdp(120), getdp(120)));
			iv.setPadding(getdp(20), getdp(10), getdp(10), getdp(10));
			return iv;
		}
	}

	/**
	 * Reads only the bounds first, then decodes with a power-of-two inSampleSize. For a 4000x3000
	 * file and a 1080x1344 target, the halved size 2000x1500 still covers the target, so scale
	 * becomes 2. At scale 2 the next halving gives 1000, which is below 1080, so the loop stops.
	 * Returns null on an IOException.
	 */
	public static Bitmap decodeFile(File f, int width, int height) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Double the sample size while the halved image still covers the
			// requested size
			int scale = 1;
			while ((o.outWidth / scale / 2 >= width)
					&& (o.outHeight / scale / 2 >= height)) {
				scale *= 2;

			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
		}

		return b;
	}

	/**
	 * Round-trips the bitmap through PNG bytes in memory and returns a freshly decoded copy. PNG
	 * is lossless, so the quality value of 100 has no effect.
	 */
	public static Bitmap decode(Bitmap b) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		b.compress(CompressFormat.PNG, 100, bos);
		return BitmapFactory.decodeStream(new ByteArrayInputStream(
				bos.toByteArray()));
	}

	/**
	 * True only when there is an active network and it reports as connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Converts dp to pixels with the display density and truncates the result: 120 dp at density
	 * 2.0 gives 240 px.
	 */
	int getdp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());

	}
}

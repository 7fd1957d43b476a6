/*
 * Shows the image that CommonActivity saved, loaded from CommonClass.url, and offers two actions.
 * Re-shoot reopens CameraActivity. Share captures the displayed layout's drawing cache, writes it
 * as a PNG under PipCamera on external storage, stores that path under "uri" in the "Timer"
 * preferences and opens FinalActivity with the path as an extra. A failed capture or write shows
 * "try again..." and closes the activity.
 */
package com.tordetix.camera.selfi.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import utils.CommonClass;

public class DoneActivity extends Activity implements OnClickListener {
	private ImageView share, reShoot;
	private RelativeLayout mrelative;
	SharedPreferences mSharedPreference;
	Editor speditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.animation_enter,
				R.anim.animation_leave);
		setContentView(R.layout.donelayout);
		mSharedPreference = getSharedPreferences("Timer", MODE_PRIVATE);
		ImageView savedImage = (ImageView) findViewById(R.id.savedimage);
		// Decodes the saved file at full size, with no sampling.
		savedImage.setImageBitmap(BitmapFactory.decodeFile(CommonClass.url));

		share = (ImageView) findViewById(R.id.ivshare);
		reShoot = (ImageView) findViewById(R.id.ivreshoot);
		share.setOnClickListener(this);
		reShoot.setOnClickListener(this);

		mrelative = (RelativeLayout) findViewById(R.id.savedimagerelative);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivshare:
			Log.d("hp", "inside share ..");
			// getDrawingCache can return null, for example when the view has no size yet, and that
			// case takes the else branch.
			mrelative.setDrawingCacheEnabled(true);
			Bitmap pipbitmap = mrelative.getDrawingCache(true);
			if (pipbitmap != null)
				try {
					writeBitmapToFile(pipbitmap, "pipimage"
							+ new Date().getTime() + ".png");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DoneActivity.this, "try again...",
							Toast.LENGTH_SHORT).show();
					finish();
				}

			else {
				Toast.makeText(DoneActivity.this, "try again...",
						Toast.LENGTH_SHORT).show();
				finish();
			}

			break;
		case R.id.ivreshoot:
			Log.d("hp", "inside reshoot ..");
			startActivity(new Intent(this, CameraActivity.class));
			finish();
			break;
		}

	}

	/**
	 * Creates the PipCamera folder if it is missing, and the stream is closed in finally even when
	 * the write fails. Any exception propagates to onClick, which shows the retry toast.
	 */
	private void writeBitmapToFile(Bitmap bitmap, String filename)
			throws Exception {
		File sd = Environment.getExternalStorageDirectory();

		File dest = new File(sd.getAbsolutePath() + "/PipCamera");
		dest.mkdirs();
		File file = new File(dest, filename);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, 100, bos);
		byte[] bm = bos.toByteArray();
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try {
			fileOutputStream.write(bm);
			fileOutputStream.flush();
		} finally {
			fileOutputStream.close();
		}
		String url = sd.getAbsolutePath() + "/PipCamera/" + filename;

		// This overwrites the "uri" preference that CommonActivity reads its photo from, so that
		// value now points at this new file.
		speditor = mSharedPreference.edit();
		speditor.putString("uri", url);
		speditor.commit();
		startActivity(new Intent(DoneActivity.this, FinalActivity.class)
				.putExtra("uri", url));
		finish();
		Toast.makeText(DoneActivity.this, "Pip image selected",
				Toast.LENGTH_SHORT).show();
	}

}

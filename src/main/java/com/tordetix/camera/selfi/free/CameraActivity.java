/*
 * Gets one photo into a single fixed file, photo.jpg under PipCamera on external storage, either
 * by having the camera app write it there or by copying a picked image into it. onClick starts the
 * camera or the picker, and onActivityResult copies a picked image. For either source it then
 * records the path under "uri", sets the static isGallery flag and opens PipImageGallery. Each new
 * photo overwrites the previous one.
 */
package com.tordetix.camera.selfi.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a photo with the camera app or picks one from the gallery, stores its path under "uri" in
 * the "Timer" preferences and opens PipImageGallery.
 */
public class CameraActivity extends Activity implements OnClickListener {
	/** True when the last photo came from the gallery; CommonActivity then applies its EXIF rotation. */
	public static boolean isGallery;
	/**
	 * Request codes that onActivityResult uses to tell a picked image from a captured one.
	 */
	private static final int CAMERA_REQUEST = 1, GALLERY_REQUEST = 2;
	SharedPreferences mSharedPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.animation_enter,
				R.anim.animation_leave);
		setContentView(R.layout.activity_camera);
		mSharedPreference = getSharedPreferences("Timer", MODE_PRIVATE);
		findViewById(R.id.camera).setOnClickListener(this);
		findViewById(R.id.gallery).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera:
			// The camera app is told to write its JPEG straight into photoFile(), so
			// onActivityResult has nothing to copy for this request.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile())),
					CAMERA_REQUEST);
			break;
		case R.id.gallery:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick returns here, leaving the stored path, isGallery and the
		// current screen as they were.
		if (resultCode != RESULT_OK)
			return;
		File photo = photoFile();
		try {
			// The picked image is copied byte for byte, so its EXIF stays with it.
			if (requestCode == GALLERY_REQUEST)
				try (InputStream in = getContentResolver().openInputStream(data.getData());
						FileOutputStream out = new FileOutputStream(photo)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				}
			// Set only after any copy has succeeded, so a failed copy leaves the previous value in
			// place.
			isGallery = requestCode == GALLERY_REQUEST;
			// commit() writes synchronously, so the path is stored before the next screen starts
			// and can read it.
			mSharedPreference.edit().putString("uri", photo.getAbsolutePath()).commit();
			startActivity(new Intent(this, PipImageGallery.class));
		} catch (Exception e) {
			// Any failure here, such as an I/O error during the copy, keeps the user on this
			// screen and shows a toast instead of opening the next one.
			e.printStackTrace();
			Toast.makeText(this, "something went wrong,please select Photo again",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Capture and pick both use this same path, so each new photo replaces the last; mkdirs runs
	 * on every call, so the folder exists even if it was removed.
	 */
	private File photoFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), "PipCamera");
		dir.mkdirs();
		return new File(dir, "photo.jpg");
	}
}

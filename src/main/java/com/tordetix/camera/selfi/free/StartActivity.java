/*
 * Shows the start layout with the same enter and leave animations as the camera screen. Pressing
 * the start button opens CameraActivity, and this screen stays underneath it.
 */
package com.tordetix.camera.selfi.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Launcher and home screen. Its one button opens CameraActivity.
 */
public class StartActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.animation_enter,
				R.anim.animation_leave);
		setContentView(R.layout.activity_start);
		findViewById(R.id.start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			startActivity(new Intent(this, CameraActivity.class));
			break;
		}
	}
}

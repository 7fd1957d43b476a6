/*
 * Sets up the shared ImageLoader singleton with default settings when the process starts, before
 * any activity runs, so no screen has to configure it.
 */
package com.tordetix.camera.selfi.free;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the ImageLoader once, before PipImageGallery and CommonActivity ask it to display the
 * online frames and effects.
 */
public class PipApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}

/*
 * Stand-in for the ads SDK's InterstitialAd (ad services are not rebuilt here): no network and no
 * real ad. loadAd reports the ad loaded on the main thread, and show() puts up a plain "Ad" dialog.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Context context;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void show() {
		// Dismissing this dialog never calls onAdClosed, unlike the real interstitial, which calls
		// it when the ad is closed.
		new AlertDialog.Builder(context).setMessage("Ad").show();
	}
}

/*
 * Stand-in for the ads SDK's AdListener (ad services are not rebuilt here): only the callbacks
 * FinalActivity overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}

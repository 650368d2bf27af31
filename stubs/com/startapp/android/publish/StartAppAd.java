/*
 * Stand-in for StartApp's StartAppAd interstitial, a network ad service that
 * is not rebuilt: it shows no ad and only logs that one was asked for.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/**
 * An interstitial ad that only logs when it is asked to show.
 */
public class StartAppAd {
	private static final String TAG = "StartAppAd";

	/**
	 * Creates an interstitial ad.
	 *
	 * @param context the context (unused)
	 */
	public StartAppAd(Context context) {
	}

	/**
	 * Logs that an interstitial was asked for.
	 */
	public void show() {
		// Only logs here; StartApp's show displays an interstitial ad.
		Log.d(TAG, "interstitial ad requested");
	}
}

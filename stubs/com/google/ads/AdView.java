/*
 * Stand-in for the Google AdMob SDK's AdView banner, a network ad service
 * that is not rebuilt: a blank view that only logs that a banner was asked for.
 */
package com.google.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * A blank banner view that logs ad requests for its ad unit id.
 */
public class AdView extends View {
	private static final String TAG = "AdView";

	private String mAdUnitId;

	/**
	 * Creates a banner view for the given ad unit.
	 *
	 * @param context the context
	 * @param adUnitId the ad unit id
	 */
	public AdView(Context context, String adUnitId) {
		super(context);
		mAdUnitId = adUnitId;
	}

	/**
	 * Logs that a banner was asked for this ad unit.
	 */
	public void loadAd() {
		// Only logs here, unlike the AdMob SDK, which requests and displays a banner.
		Log.d(TAG, "banner ad requested for ad unit " + mAdUnitId);
	}
}

/*
 * Fills a given layout with one dark, full-width bar labelled "Ad" and removes whatever it held
 * before. Repeated loads into the same layout never stack bars.
 */
package com.mivorio.dev24266.app264194;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner; no ad network is rebuilt. A load puts one plain bar with
 * the word "Ad" in the layout in place of whatever it held.
 */
public final class AdBannerLoader {
	private AdBannerLoader() { }

	public static void loadBanner(Activity activity, LinearLayout layout, int placement) {
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.DKGRAY);
		// 50 dp converted to pixels with the screen density; at density 2.0 that is 100 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
		// Clearing first keeps exactly one child however often a screen loads, which AppTest
		// checks.
		layout.removeAllViews();
		layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	/** The stand-in keeps no interstitial state, so there is nothing to release. */
	public static void onInterstitialDone() {
	}
}

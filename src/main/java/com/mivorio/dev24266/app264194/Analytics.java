/*
 * Writes events to the Android log at info level, joining the parts with " / ".
 */
package com.mivorio.dev24266.app264194;

import android.util.Log;

/**
 * Stand-in for an analytics service, which can't be had here: each event is written to the
 * Android log under the tag "Analytics".
 */
public final class Analytics {
	private Analytics() { }

	public static void trackEvent(String category, String action) {
		Log.i("Analytics", category + " / " + action);
	}

	/**
	 * ("Photo", "Set as wallpaper", "a.png") logs "Photo / Set as wallpaper / a.png".
	 */
	public static void trackEvent(String category, String action, String label) {
		Log.i("Analytics", category + " / " + action + " / " + label);
	}
}

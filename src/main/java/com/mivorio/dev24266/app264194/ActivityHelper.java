/*
 * Answers the galleries' wallpaper questions with fixed values and can open the system wallpaper
 * picker directly.
 */
package com.mivorio.dev24266.app264194;

import android.app.Activity;
import android.content.Intent;

/**
 * Decides how the galleries set a photo as wallpaper. From API 9 the "set as" chooser is always
 * used, and the app ships no fallback of its own for when no app takes ATTACH_DATA.
 */
public final class ActivityHelper {
	private ActivityHelper() { }

	/**
	 * Always false, so callers that branch on it never take the chooser path.
	 */
	public static boolean useSetAsChooser() {
		return false;
	}

	public static boolean handlesMissingChooser() {
		return false;
	}

	/** Opens the system's wallpaper picker in a chooser. */
	public static void handleMissingChooser(Activity activity) {
		// A null title leaves the chooser's heading to the platform.
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
	}
}

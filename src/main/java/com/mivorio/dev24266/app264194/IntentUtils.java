/*
 * Starts activities for routed links: screens of this app by simple class name, messaging apps for
 * sms links, and any app for a plain view URL.
 */
package com.mivorio.dev24266.app264194;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the links that the website screens route.
 */
public final class IntentUtils {
	private IntentUtils() { }

	/**
	 * Opens mivorio://<screen class simple name>[/<page>] in this app, with the page in the
	 * NAVIGATION_PAGE extra. False when the app has no such screen.
	 */
	public static boolean tryOpenInApp(Activity activity, Uri uri) {
		// The host is taken as a simple class name, so a host of Gallery59333 maps to
		// <package>.Gallery59333.
		String className = activity.getPackageName() + "." + uri.getHost();
		// The manifest is checked first, so a host that names no declared activity starts nothing;
		// WebsiteTest expects a failure toast in that case.
		if (!MivorioActivity.isAppActivity(activity, className)) {
			return false;
		}
		Intent intent = new Intent().setClassName(activity, className);
		String page = uri.getPath();
		// getPath keeps the leading slash, so a page2.html path gives "/page2.html". A bare host
		// gives no extra.
		if (page != null && !page.equals("")) {
			intent.putExtra("com.mivorio.dev24266.app264194.NAVIGATION_PAGE", page);
		}
		activity.startActivity(intent);
		return true;
	}

	/** The intent that opens an sms or smsto link in a messaging app. */
	public static Intent buildIntent(Uri uri, String scheme) {
		return new Intent(Intent.ACTION_SENDTO, uri);
	}

	public static void openUrl(Context context, String url) {
		// If no app handles the view intent, startActivity throws ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

/*
 * Static checks and rewrites of link Uris and URL text, with no state.
 */
package com.mivorio.dev24266.app264194;

import android.net.Uri;

/**
 * Reads the links that the website screens route.
 */
public final class UriUtils {
	private UriUtils() { }

	/** Links in the app's own scheme, mivorio://<screen>[/<page>]. */
	public static boolean isAppLink(Uri uri) {
		// Exact, case-sensitive scheme match, unlike isHttpUri.
		return "mivorio".equals(uri.getScheme());
	}

	public static String getDisplayName(Uri uri) {
		return uri.toString();
	}

	/** The tel: Uri of the number a tel: link dials; tel:555 and tel://555 both give tel:555. */
	public static Uri getTelNumber(Uri uri) {
		String number = uri.getSchemeSpecificPart();
		while (number.startsWith("/")) {
			number = number.substring(1);
		}
		return Uri.fromParts("tel", number, null);
	}

	public static boolean isHttpUri(Uri uri) {
		// Case-insensitive, so HTTPS links count; a Uri without a scheme has a null scheme and
		// gives false.
		return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
	}

	/** The text as an http URL: kept when it already is one, else behind http://. */
	public static String toHttpUrl(String text) {
		return isHttpUri(Uri.parse(text)) ? text : "http://" + text;
	}
}

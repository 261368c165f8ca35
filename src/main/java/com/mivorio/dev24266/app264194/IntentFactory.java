/*
 * Turns the links that the website screens meet into Uris to hand on: one returns the link
 * unchanged, the other extracts a web fallback or throws.
 */
package com.mivorio.dev24266.app264194;

import android.net.Uri;

/**
 * Makes the Uris that the website screens hand to other apps.
 */
public final class IntentFactory {
	private IntentFactory() { }

	/** The link is handed on as it is, scheme kept, so that the about:blank replay still knows it. */
	public static Uri createUri(Uri uri, int code) {
		return uri;
	}

	/** The browser Uri in a custom-scheme link's browser_fallback_url parameter. */
	public static Uri resolveUri(Uri uri) {
		// getQueryParameter decodes the value; on an opaque Uri it throws
		// UnsupportedOperationException before the check below.
		String fallback = uri.getQueryParameter("browser_fallback_url");
		Uri target = fallback == null ? null : Uri.parse(fallback);
		// A missing parameter and a non-http(s) value both throw, so a caller never gets null
		// back.
		if (target == null || !UriUtils.isHttpUri(target)) {
			throw new IllegalArgumentException("No browser fallback in " + uri);
		}
		return target;
	}
}

/*
 * Returns the theme resource id from the manifest's application entry, which is 0 when the
 * application declares no theme.
 */
package com.mivorio.dev24266.app264194;

import android.content.Context;

/**
 * Tells which theme the app runs under.
 */
public final class VariantResolver {
	private VariantResolver() { }

	public static int resolve(Context context) {
		return context.getApplicationInfo().theme;
	}
}

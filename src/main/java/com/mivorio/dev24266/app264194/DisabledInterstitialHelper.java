/*
 * Implements every interstitial hook as a no-op. It can never show for any activity, reports
 * AdState.UNAVAILABLE, is never available, loaded or ready, and load does nothing.
 */
package com.mivorio.dev24266.app264194;

import android.app.Activity;

public final class DisabledInterstitialHelper extends InterstitialHelperBase {
	@Override
	protected final boolean canShowFor(Activity activity)
	{
		return false;
	}

	@Override
	protected final int getState() {
		return AdState.UNAVAILABLE;
	}

	@Override
	protected final boolean isAdAvailable() {
		return false;
	}

	@Override
	protected final boolean isLoaded() {
		return false;
	}

	@Override
	protected final void load() {
	}

	@Override
	protected final boolean isReady() {
		return false;
	}
}

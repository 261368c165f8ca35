/*
 * Lazily created singleton that forwards showOrRun to a DisabledInterstitialHelper; screens route
 * their navigation actions through it.
 */
package com.mivorio.dev24266.app264194;

import android.content.Context;

/**
 * Stand-in for the app's ad manager; no ad network is rebuilt. It holds the app's interstitial
 * helper, which is the disabled one since ads are off in this build.
 */
public final class AdManager {
	private final InterstitialHelperBase interstitialHelper = new DisabledInterstitialHelper();

	private AdManager() { }

	/**
	 * The context is never read, so null works, as AppTest relies on.
	 */
	public static AdManager getInstance(Context context) {
		return InstanceHolder.INSTANCE;
	}

	public boolean showOrRun(Runnable action) {
		return interstitialHelper.showOrRun(action);
	}

	/**
	 * The JVM initialises this holder on first access, so the instance is made once, lazily,
	 * without locking.
	 */
	static final class InstanceHolder {
		public static final AdManager INSTANCE = new AdManager();
	}
}

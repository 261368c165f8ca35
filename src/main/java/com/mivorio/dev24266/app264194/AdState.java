/*
 * Integer codes returned by InterstitialHelperBase.getState; LibraryTest shows which of them run
 * the action at once and which wait for the ad to close or fail.
 */
package com.mivorio.dev24266.app264194;

/**
 * Stand-in for the ad network's interstitial states, which InterstitialHelperBase decides from.
 */
public final class AdState {
	public static final int UNAVAILABLE = 0;
	public static final int SKIP = 1;
	public static final int NO_WAIT = 2;
	public static final int WAIT_FOR_CLOSE = 3;
	public static final int WAIT_FOR_CLOSE_OR_FAILURE = 4;

	private AdState() { }
}

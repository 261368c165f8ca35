/*
 * Holds the placement codes that screens pass when loading a banner.
 */
package com.mivorio.dev24266.app264194;

/**
 * Stand-in for the ad network's settings; no ad network is rebuilt.
 */
public final class AdConfig {
	private AdConfig() { }

	public static final class AdPlacements {
		public static final int CONTENT = 1;
	}
}

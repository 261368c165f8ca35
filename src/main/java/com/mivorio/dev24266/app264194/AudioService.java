/*
 * Paused is the only state defined; LibraryTest sends its name() as the broadcast extra.
 */
package com.mivorio.dev24266.app264194;

/**
 * Holds the audio states that InterstitialHelperBase.AudioServiceReceiver reads from a broadcast.
 */
public final class AudioService {
	private AudioService() { }

	public enum AudioState {
		Paused
	}
}

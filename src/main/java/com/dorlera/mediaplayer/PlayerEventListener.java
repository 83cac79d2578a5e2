package com.dorlera.mediaplayer;

public interface PlayerEventListener
{
	/**
	 * Called when playback reaches the end of the media.
	 */
	void playbackAtEnd();

	/**
	 * Receives messages forwarded by PearsonLegacyMediaPlayer.log(), with the level passed
	 * unchanged.
	 */
	void logInfo(String msg, int level);
}

package com.dorlera.mediaplayer;

/**
 * Callbacks fired when the media reaches the first or last frame of its sequence.
 */
public interface MediaPositionListener
{
	/**
	 * Called when media goes to first frame in sequence
	 */
	void mediaAtStart();
	/**
	 * Called when media goes to last frame in sequence
	 */
	void mediaAtEnd();
}

package com.dorlera.mediaplayer;

/**
 * An entity that knows how to play itself
 */

interface Playable
{
	/**
	 * Initializes this player at its clipped location.
	 */
	void init();

	/**
	 * Clips this player to the given rectangle
	 *
	 * @param x      the x value.
	 * @param y      the y value.
	 * @param width  the width.
	 * @param height the height.
	 */
	void clip(int x, int y, int width, int height);

	/**
	 * Causes playback to pause.
	 */
	void pauseMedia();

	/**
	 * tells us if we are playing
	 *
	 * @return are we?
	 */
	boolean isPlaying();

	/**
	 * starts playback
	 */
	void playMedia();
}

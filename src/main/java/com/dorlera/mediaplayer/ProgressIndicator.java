package com.dorlera.mediaplayer;

import javax.swing.JComponent;

/**
 * Something that can show media progress and take user input
 */

public interface ProgressIndicator
{
	/**
	 * @return if progress should always be captured.
	 */
	boolean isCaptureProgress();

	/**
	 * @return if playing is halted
	 */
	boolean isStopped();

	/**
	 * Reset the progress indicator to its stopped state.
	 */
	void reset();

	/**
	 * Enable a slider to respond to mouse input
	 *
     *@param captureProgress Do we always capture progress?
     */
	void setCaptureProgress(boolean captureProgress);

	/**
	 * Sets the value of this progress indicator
	 *
	 * @param value the new value of this progress indicator
	 */
	void setValue(int value);

	/**
	 * Number of pixels to add to the bounds of the progress indicator.
	 * Does not have to be implemented by any progress indicator that is
	 * just a Component.
	 *
	 * @return Number of pixels to add to the bounds of the progress indicator.
	 */
	int getPadding();

	/**
	 * Retrieve the progress component.
	 *
	 * @return A Component representing this ProgressIndicator
	 */
	JComponent getComponent();
}

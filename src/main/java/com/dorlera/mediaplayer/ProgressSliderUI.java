package com.dorlera.mediaplayer;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * The look of a {@link ProgressSlider}; it tells which value stands under a pixel, so that the
 * slider can seek to where the mouse is.
 */
public class ProgressSliderUI extends BasicSliderUI
{
	/**
	 * The slider may also be wrapped by createUI when the look and feel changes, so both paths
	 * build the same UI.
	 */
	public ProgressSliderUI(JSlider slider)
	{
		super(slider);
	}

	/**
	 * Called by the <code>UIManager</code> for the "ProgressSliderUI" class ID.
	 *
	 * @param component the slider
	 * @return a new UI for the slider
	 */
	public static ComponentUI createUI(JComponent component)
	{
		return new ProgressSliderUI((JSlider) component);
	}

	/**
	 * @param x a pixel of the slider
	 * @return the slider value at that pixel
	 */
	public int valueAt(int x)
	{
		// Exposes the protected mapping of BasicSliderUI; a pixel left or right of the track gives
		// the minimum or maximum value.
		return valueForXPosition(x);
	}

	/**
	 * Puts the thumb under the mouse.
	 *
	 * @param e the mouse event
	 */
	public void moveThumb(MouseEvent e)
	{
		// The x is turned into a value and back, so the thumb lands on a value's own pixel; half
		// the thumb's width then centres it there.
		setThumbLocation(xPositionForValue(valueAt(e.getX())) - thumbRect.width / 2, thumbRect.y);
	}
}

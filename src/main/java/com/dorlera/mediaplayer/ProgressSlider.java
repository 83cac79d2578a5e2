/*
 * A JSlider that shows media progress, with its UI class id mapped to ProgressSliderUI so the
 * handlers can cast getUI to that type. Hovering, moving or dragging shows a popup with the time
 * at the pointer, and a one-shot two-second timer hides it. Pressing pauses playing media and
 * moves the thumb. Releasing seeks to the frame matching the slider value and resumes only if the
 * press paused playback. The captureProgress, stopped and resumeOnMouseRelease flags are shared
 * between these handlers and the ProgressIndicator methods.
 */
package com.dorlera.mediaplayer;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * A JSlider that provides a progress bar
 */

public class ProgressSlider extends JSlider implements ProgressIndicator
{
	private Timer insideTimer;
	private static final String uiClassID = "ProgressSliderUI";
	private boolean captureProgress;
	private boolean stopped = true;
	private boolean resumeOnMouseRelease;

	static
	{
		// Registered before any instance exists, so the lookup through getUIClassID resolves to
		// ProgressSliderUI.
		UIManager.put(uiClassID, ProgressSliderUI.class.getName());
	}

	private Popup tipWindow = null;
	private JToolTip toolTip = null;

	/**
	 * Creates a new JSlider for digital media.
	 *
	 * @param mediaPlayer the MediaPlayer tied (inextricably) to this slider
	 * @param min         the minimum value of the slider value
	 * @param max         the maximum value of the slider value
	 */
	public ProgressSlider(final MediaPlayer mediaPlayer, int min, int max)
	{
		super(min, max);

		// Fires once, 2000 ms after it is started or restarted, to hide the popup.
		insideTimer = new Timer(2000, new stillInsideTimerAction());
		insideTimer.setRepeats(false);

		addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e)
			{
                                                // Nothing doing.
			}

			public void mouseEntered(MouseEvent e)
			{
				// Clears the standard Swing tooltip so only the custom popup appears.
				setToolTipText(null);
				createAndShowTooltip(mediaPlayer, e);
			}

			public void mouseExited(MouseEvent e)
			{
				if (tipWindow != null)
				{
					tipWindow.hide();
				}

				insideTimer.stop();
			}

			public void mousePressed(final MouseEvent e)
			{
				final int x = e.getX();

				// The pause and thumb move are deferred to the event queue; x is read from the
				// event beforehand.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Only a press during playback pauses the media, clears captureProgress
						// and sets the resume flag.
						if (mediaPlayer.isPlaying())
						{
							resumeOnMouseRelease = mediaPlayer.isPlaying();
							captureProgress = false;
							mediaPlayer.pauseMedia();
						}
						ProgressSliderUI ui = (ProgressSliderUI) ProgressSlider.this.getUI();
						// valueAt converts the pixel position into a slider value.
						ProgressSlider.this.setValue(ui.valueAt(x));

						ui.moveThumb(e);
						repaint();
					}
				});

				createAndShowTooltip(mediaPlayer, e);
			}

			public void mouseReleased(MouseEvent e)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						mediaPlayer.pauseMedia();
						// The slider's fraction of MAX_PROGRESS is scaled to frames and truncated;
						// for example, a value of half MAX_PROGRESS with 1000 total frames seeks
						// to frame 500.
						mediaPlayer.setCurrentFrame((int) (getValue() / (double) MediaPlayer.MAX_PROGRESS * mediaPlayer.getTotalFrames()));
						mediaPlayer.pauseMedia();
						// Set only by a press during playback; reset and setCaptureProgress(false)
						// clear it.
						if (resumeOnMouseRelease)
						{
							captureProgress = true;
							mediaPlayer.playMedia();
						}
						repaint();
					}
				});
			}
		});

		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				// Dragging reuses the move handler so the time popup follows the pointer.
				mouseMoved(e);
			}

			public void mouseMoved(MouseEvent e)
			{
				createAndShowTooltip(mediaPlayer, e);
			}
		});
	}

	void createAndShowTooltip(MediaPlayer mediaPlayer, MouseEvent e)
	{
		// Each call creates a new popup, so the previous one is hidden first.
		if (tipWindow != null)
		{
			tipWindow.hide();
			insideTimer.stop();
		}

		int x = e.getX();
		ProgressSliderUI ui = (ProgressSliderUI) getUI();

		int totalSeconds = mediaPlayer.getTotalTimeSeconds();
		int currentSeconds = -1;

		// A negative total leaves currentSeconds at -1, which produces empty tip text.
		if (totalSeconds >= 0)
		{
			int progressValue = ui.valueAt(x);
			double progressPercent = (double) progressValue / MediaPlayer.MAX_PROGRESS;
			// Example: a value of a quarter of MAX_PROGRESS with a total of 200 seconds gives 50
			// seconds.
			currentSeconds = (int) (progressPercent * totalSeconds);
		}

		String tipText = "";

		if (currentSeconds >= 0)
		{
			// Example: 125 seconds becomes "2:05".
			int secs = currentSeconds % 60;
			int mins = currentSeconds / 60;
			tipText = String.format("%d:%02d", mins, secs);
		}

		if (toolTip == null)
		{
			toolTip = createToolTip();
		}

		toolTip.setTipText(tipText);
		PopupFactory factory = PopupFactory.getSharedInstance();
		int screenX = (int) e.getLocationOnScreen().getX();
		int screenY = (int) e.getLocationOnScreen().getY();
		// Placed 20 screen pixels below the pointer, the same offset getToolTipLocation uses.
		tipWindow = factory.getPopup(ProgressSlider.this, toolTip, screenX, screenY + 20);
		tipWindow.show();

		// Restarting resets the two-second countdown, so the popup stays up while the pointer
		// keeps moving.
		if (insideTimer.isRunning())
		{
			insideTimer.restart();
		}
		else
		{
			insideTimer.start();
		}

	}

	public JComponent getComponent()
	{
		return this;
	}

	public int getPadding()
	{
		return 0;
	}

	public Point getToolTipLocation(MouseEvent event)
	{
		Point eloc = event.getPoint();
		return new Point(eloc.x, eloc.y + 20);
	}

	@Override
	/*
	 * Documented in JComponent
	 */ public String getUIClassID()
	{
		return uiClassID;
	}

	public boolean isCaptureProgress()
	{
		return captureProgress;
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public void reset()
	{
		captureProgress = false;
		stopped = true;
		resumeOnMouseRelease = false;
	}

	/**
	 * Passing true clears stopped, and passing false clears the resume flag; only reset sets
	 * stopped back to true.
	 */
	public void setCaptureProgress(boolean captureProgress)
	{
		if (captureProgress == true)
		{
			stopped = false;
		}

		this.captureProgress = captureProgress;

		if (captureProgress == false)
		{
			resumeOnMouseRelease = false;
		}
	}

	/**
	 * Hides the progress slider tooltip popup when the timer fires.
	 */
	protected class stillInsideTimerAction implements ActionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			if (tipWindow != null)
			{
				tipWindow.hide();
			}
		}
	}
}

package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.ui.ComponentPositionLocator;
import com.dorlera.mediaplayer.ui.JNICanvas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * A <code>JPanel</code> which contains a <code>JNICanvas</code>.
 */
public final class MediaPlayerJNICanvas extends JPanel
{
	/** Debug logger */
	private static final Category LOG = Logger.getLogger(MediaPlayerImpl.class);

	private final MediaPlayerErrorHandler errorHandler;
	private final ComponentPositionLocator componentPositionLocator;
	private final JNICanvas jniCanvas;
	private final Playable playable;
	private boolean wasPlaying;

	/**
	 * Constructor
	 *
	 * @param errorHandler handler for all error messages
	 * @param playable     something the Player can play
	 */
	public MediaPlayerJNICanvas(MediaPlayerErrorHandler errorHandler, Playable playable)
	{
		// With zero gaps, the canvas fills the whole panel.
		super(new BorderLayout(0, 0));
		this.errorHandler = errorHandler;
		this.playable = playable;
		jniCanvas = createJNICanvas();

		componentPositionLocator = new ComponentPositionLocator(jniCanvas);
		add(jniCanvas, BorderLayout.CENTER);
		// Together with the isFocusable() override, this keeps keyboard focus off both the canvas
		// and the panel.
		jniCanvas.setFocusable(false);

		// Start opaque so the player's background gets painted.
		setOpaque(true);

		// The listeners use componentPositionLocator and playable, so they are added only after
		// both are set.
		configureListeners();
	}

	/**
	 * {@inheritDoc}
	 */
	public void addNotify()
	{
		try
		{
			// playable.init() runs only after super.addNotify() returns; any Throwable, Errors
			// included, goes to the error handler instead of propagating out of addNotify().
			super.addNotify();
			playable.init();
		}
		catch (Throwable thr)
		{
			errorHandler.escalateCriticalFailure(thr);
		}
	}

	/**
	 * Reset compositor canvas properties as an Audio player
	 */
	public void configureForAudio()
	{
		// A zero size means an audio player takes no layout space.
		jniCanvas.setPreferredSize(new Dimension(0, 0));
		jniCanvas.setMinimumSize(new Dimension(0, 0));
	}

	/**
	 * Reset compositor canvas properties as a Video player
	 */
	public void configureForVideo(Dimension videoSize)
	{
		jniCanvas.setPreferredSize(videoSize);
		jniCanvas.setMinimumSize(videoSize);
	}

	/**
	 * Configures the listeners utilized by this class.
	 */
	private void configureListeners()
	{

		/*
		 *  If the JNICanvas leaves the screen, pause.  If it returns,
		 *  unpause iff it was playing when it left the screen.
		 */
		addHierarchyListener(new HierarchyListener()
		{
			public void hierarchyChanged(HierarchyEvent e)
			{
				// Runs on every hierarchy change, whether the panel is showing or not.
				processAutoPause(isShowing());
			}
		});
		/*
		 * When an ancestor moves, clip the player to the canvas' new visible
		 * area and repaint the containing window.
		 */
		addHierarchyBoundsListener(new HierarchyBoundsAdapter()
		{
			public void ancestorMoved(HierarchyEvent e)
			{
				ComponentPositionLocator.LocationInfo locationInfo = componentPositionLocator.getLocationInfo();
				Rectangle clip = locationInfo.getClipRect();
				// The player is clipped to the visible area of the canvas as reported by the
				// locator.
				playable.clip(clip.x, clip.y, clip.width, clip.height);
				Container parentLoop = getParent();
				// Walks up to the first Window ancestor, or to the topmost container if there is
				// no Window.
				while (parentLoop.getParent() != null)
				{
					parentLoop = parentLoop.getParent();
					if (parentLoop instanceof Window)
					{
						break;
					}
				}
				parentLoop.repaint();
			}
		});
	}

	/**
	 * Creates a canvas that repaints itself whenever its location changes.
	 *
	 * @return the Canvas on which to play
	 */
	private JNICanvas createJNICanvas()
	{
		return new JNICanvas()
		{
			@Override
			public void setLocation(Point p)
			{
				super.setLocation(p);
				// Repaints after every move, whichever overload is used.
				repaint();
			}

			@Override
			public void setLocation(int x, int y)
			{
				super.setLocation(x, y);
				repaint();
			}
		};
	}

	/**
	 * Allows <code>MediaPlayer</code> to communicate directly
	 * with the JNICanvas.
	 *
	 * @return the canvas on which the media player is drawing
	 */
	public JNICanvas getJniCanvas()
	{
		return jniCanvas;
	}

	/**
	 * On the first invalidation while opaque, turns opacity off and gives
	 * the jniCanvas this panel's background color.
	 */
	@Override
	public void invalidate()
	{
		super.invalidate();
		// Runs only once: after the first invalidation the panel is no longer opaque, and the
		// canvas takes over its background color.
		if (isOpaque())
		{
			setOpaque(false);
			jniCanvas.setBackground(getBackground());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Deprecated
	public boolean isFocusTraversable()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isFocusable()
	{
		return false;
	}

	/**
	 * Handle pausing and playing the media player when the component is no longer visible.
	 *
	 * @param show Are there any components showing?
	 */
	private void processAutoPause(boolean show)
	{
		// Resumes only if playback was running when the panel was hidden; the flag is cleared so
		// that a later show does not start playback again.
		if (show && wasPlaying)
		{
			LOG.info("Multi-media: AUTO-RESUME");
			wasPlaying = false;
			playable.playMedia();
		}
		else if (!show)
		{
			// The OR keeps the flag true across repeated hide events, since the second event would
			// see playback already paused.
			wasPlaying = wasPlaying || playable.isPlaying();
			if (playable.isPlaying())
			{
				LOG.info("Multi-media: AUTO-PAUSE");
				playable.pauseMedia();
			}
		}

	}
}

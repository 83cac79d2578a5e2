/*
 * Collects player options through chained setters, each of which only stores a value and returns
 * this, and later pushes them onto a MediaPlayerImpl. makePlayer must run first, because
 * initialize and initializeAndOpen throw IllegalStateException while no player exists. initialize
 * applies the display and playback flags. initializeAndOpen also opens the file, applies the
 * optional frame range, countdown and playback limit, and then shows the media. Options changed
 * after these calls have no effect until one of them runs again.
 */
package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;
import com.dorlera.util.Validator;

import java.io.File;

/**
 * Fluid class for a <code>MediaPlayer</code> constructor.
 */

public class MediaPlayerInitializerImpl implements MediaPlayerInitializer
{
	private MediaPlayerErrorHandler errorHandler;
	private boolean hideControlPanel;
	/**
	 * The Integer options stay null until their setter runs, and initializeAndOpen applies each
	 * one only when it is non-null.
	 */
	private Integer startFrame;
	private boolean autoLoopAvailable;
	private Integer endFrame;
	private String encryptionKey = "";
	private Integer countdown;
	private String countdownText;
	private boolean autoPlayAvailable;
	private boolean showStartFrameAtEnd;
	private boolean hideMouse;
	/**
	 * Defaults to NORMAL, but initialize applies it only for video playback, so audio players
	 * never receive it.
	 */
	private VideoSizeMode videoSizeMode = VideoSizeMode.NORMAL;
	private Integer playbackMaximum;

	private String currentPlaybackMsg;
	private String remainingPlaybacksMsg;
	private SupportedMedia playbackType = SupportedMedia.VIDEO_PLAYBACK;

	private MediaPlayerImpl mediaPlayerImpl;
	/**
	 * Created once and handed to every player that makePlayer builds, so the loop button that
	 * initialize updates is always on this same panel.
	 */
	private final MediaPlayerControlPanel controlPanel = new MediaPlayerControlPanel();

	private enum SupportedMedia {VIDEO_PLAYBACK, AUDIO_PLAYBACK}


	/**
	 * Constructor
	 *
	 * @param errorHandler the handler for reporting all errors
	 */
	public MediaPlayerInitializerImpl(MediaPlayerErrorHandler errorHandler)
	{
		Validator.notNull("errorHandler", errorHandler);
		this.errorHandler = errorHandler;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer autoPlayOff()
	{
		autoPlayAvailable = false;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer autoPlayOn()
	{
		autoPlayAvailable = true;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer autoLoopOff()
	{
		autoLoopAvailable = false;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer autoLoopOn()
	{
		autoLoopAvailable = true;
		return this;
	}

	/**
	 * Checks for a <code>MediaPlayer</code>; if there isn't one,
	 * throws ISE with corresponding message.
	 */
	private void checkForPlayer()
	{
		// Guards every call that dereferences mediaPlayerImpl, because only makePlayer assigns it.
		if (mediaPlayerImpl == null)
		{
			throw new IllegalStateException("MediaPlayer has not been created");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerControlPanel getControlPanel()
	{
		return controlPanel;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer hideControlPanel()
	{
		hideControlPanel = true;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer hideMouseCursor()
	{
		hideMouse = true;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer initialize()
	{
		checkForPlayer();
		if (playbackType == SupportedMedia.VIDEO_PLAYBACK)
		{
			mediaPlayerImpl.setVideoSizeMode(videoSizeMode);
		}
		mediaPlayerImpl.setEncryptionKey(encryptionKey);
		mediaPlayerImpl.setShowStartFrameAtEnd(showStartFrameAtEnd);
		mediaPlayerImpl.setAutoPlay(autoPlayAvailable);
		mediaPlayerImpl.setAutoLoop(autoLoopAvailable);
		mediaPlayerImpl.setControlPanelAvailable(!hideControlPanel);
		// Sets the panel's loop button to the stored auto-loop flag so that the button and the
		// player agree.
		controlPanel.getLoopButtonModel().getComponent().setSelected(autoLoopAvailable);


		// This only hides the cursor; when hideMouse is false the player's cursor visibility is
		// left unchanged.
		if (hideMouse)
		{
			mediaPlayerImpl.setMouseCursorVisible(false);
		}

		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer initializeAndOpen(File mediaFile, String mediaFileURI)
	{
		if (mediaFile == null)
		{
			throw new IllegalArgumentException("Null: mediaFile");
		}
		if (mediaFileURI == null)
		{
			throw new IllegalArgumentException("Null: mediaFileURI");
		}
		// This runs before the existence check, so a missing file throws only after every option
		// has already been applied to the player.
		initialize();
		if (!mediaFile.exists())
		{
			throw new IllegalArgumentException("Media file not found: " + mediaFile.getAbsolutePath());
		}
		mediaPlayerImpl.openMediaFile(mediaFile, mediaFileURI);

		// The frame range, countdown and playback limit are applied after the file is opened.
		if (startFrame != null)
		{
			mediaPlayerImpl.setStartFrame(startFrame);
		}

		if (endFrame != null)
		{
			mediaPlayerImpl.setEndFrame(endFrame);
		}

		// Both values must be set; setCountdown stores both, but passing a null text skips the
		// countdown. The blank panel is shown only in that case.
		if ((countdown != null) && (countdownText != null))
		{
			mediaPlayerImpl.setCountdown(countdownText, countdown);
			mediaPlayerImpl.getControlPanel().showPanel(MediaPlayerControlPanel.BLANK_PANEL);
		}
		
		if (playbackMaximum != null )
		{
			mediaPlayerImpl.setPlaybackMaximum(playbackMaximum, currentPlaybackMsg, remainingPlaybacksMsg);
		}

		// Shown last, after every stored setting has been applied.
		mediaPlayerImpl.showMedia();
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer isVideo(boolean isVideo)
	{
		playbackType = isVideo ? SupportedMedia.VIDEO_PLAYBACK : SupportedMedia.AUDIO_PLAYBACK;

		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayer makePlayer()
	{
		// Each call builds a new player and replaces the previous reference, so later initialize
		// calls act on the newest player only.
		mediaPlayerImpl = new MediaPlayerImpl(controlPanel, errorHandler);
		return mediaPlayerImpl;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setAutoPlayAvailable(boolean available)
	{
		autoPlayAvailable = available;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setAutoLoopAvailable(boolean available)
	{
		autoLoopAvailable = available;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setCountdown(String text, int countdown)
	{
		countdownText = text;
		this.countdown = countdown;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setEncryptionKey(String encryptionKey)
	{
		this.encryptionKey = encryptionKey;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setEndFrame(int frame)
	{
		endFrame = frame;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setHideControlPanel(boolean hide)
	{
		hideControlPanel = hide;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setHideMouseCursor(boolean hide)
	{
		hideMouse = hide;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setIsVideo(boolean isVideo)
	{
		playbackType = isVideo ? SupportedMedia.VIDEO_PLAYBACK : SupportedMedia.AUDIO_PLAYBACK;

		return this;
	}

	/**
	 * Stored until initializeAndOpen runs; the two messages are passed on as given, even when
	 * null.
	 */
	public MediaPlayerInitializer setPlaybackMaximum(int playbackMaximum, String currentPlaybackMsg, String remainingPlaybacksMsg)
	{
		this.playbackMaximum = playbackMaximum;
		this.currentPlaybackMsg = currentPlaybackMsg;
		this.remainingPlaybacksMsg = remainingPlaybacksMsg;

		return this;
	}
	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setReturnToStartFrameAtEnd(boolean showStartFrameAtEnd)
	{
		this.showStartFrameAtEnd = showStartFrameAtEnd;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setStartFrame(int frame)
	{
		startFrame = frame;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer setVideoSizeMode(VideoSizeMode videoSizeMode)
	{
		this.videoSizeMode = videoSizeMode;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public MediaPlayerInitializer showStartFrameAtEnd()
	{
		showStartFrameAtEnd = true;
		return this;
	}
}

package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;
import com.dorlera.mediaplayer.ui.JNICanvas;

/**
 * Contract for a native player. create() in PearsonLegacyMediaPlayer calls init() before
 * setRenderCanvas() and calls destroy() if binding fails. setVolume() takes the output of
 * getAdjustedVolumeValue(), not the raw 0 to 100 volume. getProgress() runs from 0 to 1000 and
 * returns -1 for audio. The video width and height are 0 for audio. openMediaFile() takes the
 * encryption key first and the path second. Start, end and current frames are frame numbers within
 * the opened media. log() and playbackAtEnd() are the points where events reach listeners added
 * through registerListener(). syncWindow() takes desktop pixel coordinates, not coordinates
 * relative to a component. getCurrentSeconds() needs the total length in seconds, as returned by
 * getTotalSeconds(). destroy() releases the native player and reports whether that succeeded.
 */
public interface PearsonJNIPlayer
{
	/**
	 * Destroys the player and releases memory
	 *
	 * @return destroyed
	 */
	boolean destroy();

	/**
	 * Transforms a volume in the range 0 to 100 into a value
	 * suitable for the media player.
	 *
	 * @param incomingValue The value
	 * @return modified value suitable for media player
	 */
	int getAdjustedVolumeValue(int incomingValue);

	/**
	 * @return the player's background color
	 */
	String getBackgroundColor();

	/**
	 * @return the currently playing frame number
	 */
	int getCurrentFrame();

	/**
	 * @param totalSeconds The length of the media in seconds
	 * @return the time reached in playback, in seconds
	 */
	int getCurrentSeconds(int totalSeconds);

	/**
	 * @return the frame number at which we stop playing
	 */
	int getEndFrame();

	/**
	 * Gets the amount of variation in the frame rate of the current media file opened or attempted to be opened.
	 *
	 * @return the frame jitter, in milliseconds.
	 */
	int getFrameJitter();

	/**
	 * Gets the current playback framerate, which is the same as the framerate of the playing video.
	 *
	 * @return The playback framerate, or the same as videoFrameRate.
	 */
	double getPlaybackFrameRate();

	/**
	 * Obtains the current progress of the playback, from 0 to 1000. If the playback is functioning as an
	 * Audio player, it returns a progress of -1.
	 *
	 * @return the progress.
	 */
	double getProgress();

	/**
	 * @return the frame at which we start playing
	 */
	int getStartFrame();

	/**
	 * @return the total number of frames for the current media
	 */
	int getTotalFrames();

	/**
	 * @return the total time in seconds
	 */
	int getTotalSeconds();

	/**
	 * Gets the current video framerate, which is the same as the playback framerate of the playing video.
	 *
	 * @return The framerate of the opened video stream, or the same as playbackFrameRate.
	 */
	double getVideoFrameRate();

	/**
	 * @return the current height of the video, or 0 for audio
	 */
	int getVideoHeight();

	/**
	 * @return the current width of the video, or 0 for audio
	 */
	int getVideoWidth();

	/**
	 * @return do we have associated media that's played?
	 */
	boolean hasPlayed();

	/**
	 * Initializes the native player.
	 *
	 * @return true if successful
	 */
	boolean init();

	/**
	 * @return Is the player set up to loop automatically?
	 */
	boolean isAutoLoop();

	/**
	 * @return is the player currently playing?
	 */
	boolean isPlaying();

	/**
	 * @return is this a video player (as opposed to an audio player)?
	 */
	boolean isVideoPlayer();

	/**
	 * @param logLevel        The logging level of a particular message
	 * @param message         The message to log
	 */
	void log(int logLevel, String message);

	/**
	 * Handles when a mouse is pushed down
	 *
	 * @param buttonIndex The mouse button number pushed in
	 * @param xPosition   The position of the mouse X
	 * @param yPosition   The position of the mouse Y
	 */
	void mouseDown(int buttonIndex, int xPosition, int yPosition);

	/**
	 * Opens a multimedia file
	 *
	 * @param encryptionKey the key of an encrypted media file, empty if none
	 * @param filePath the media file's path
	 */
	void openMediaFile(String encryptionKey, String filePath);

	/**
	 * Pauses the currently playing media
	 */
	void pause();

	/**
	 * Plays the target media
	 */
	void play();

	/**
	 * The playback has reached the end of the media file.
	 */
	void playbackAtEnd();

	/**
	 * Register a <code>PlayerEventListener</code> for messages from the player.
	 *
	 * @param listener the <code>PlayerEventListener</code> instance to register
	 */
	void registerListener(PlayerEventListener listener);

	/**
	 * Sets if the player should loop indefinitely
	 *
	 * @param autoLoop Turn loop on/off
	 */
	void setAutoLoopEnabled(boolean autoLoop);

	/**
	 * @param frame The frame to set as the current
	 */
	void setCurrentFrame(int frame);

	/**
	 * The frame number of the last frame in this playback.
	 *
	 * @param lastFrameIndex The frame number of the last frame.
	 */
	void setEndFrame(int lastFrameIndex);

	/**
	 * @param visible Is the mouse visible?
	 */
	void setMouseCursorVisible(boolean visible);

	/**
	 * @param canvas the canvas to render into.
	 * @return true if successful
	 */
	boolean setRenderCanvas(JNICanvas canvas);

	/**
	 * The frame number of the first frame in this playback.
	 *
	 * @param firstFrameIndex The frame number of the first frame.
	 */
	void setStartFrame(int firstFrameIndex);

	/**
	 * Adjust the size of the compositor window as specified in the given mode.
	 *
	 * @param videoSizeMode the mode that adjusts the size of the window
	 */
	void setVideoSizeMode(VideoSizeMode videoSizeMode);

	/**
	 * Set the volume to the given level
	 *
	 * @param dbVol The DB volume
	 */
	void setVolume(int dbVol);

	/**
	 * Set the volume to to the minimum or maximum values.
	 *
	 * @param muteVolume Should the volume be persisted muted
	 */
	void setVolumeMuted(boolean muteVolume);

	/**
	 * Stops the currently playing media
	 */
	void stop();

	/**
	 * Handle when a parent JPane may be moved and needs to keep the child player
	 * up at the correct window coordinates
	 *
	 * @param xPosition   The X coordinate of the moved window in desktop window pixels.
	 * @param yPosition   The Y coordinate of the moved window in desktop window pixels.
	 * @param width  The width of the moved window in desktop window pixels.
	 * @param height The height of the moved window in desktop window pixels.
	 */
	void syncWindow(int xPosition, int yPosition, int width, int height);
}

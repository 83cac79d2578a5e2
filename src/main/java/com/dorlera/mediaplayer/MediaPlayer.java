package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;
import com.dorlera.mediaplayer.state.MediaPlayerState;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;

/**
 * An abstraction which permits Media Player implementations to be substituted.
 */
public interface MediaPlayer extends Playable
{
    /**
     * Volume is a percentage bounded by MIN_VOLUME and MAX_VOLUME. The control panel's volume
     * slider uses these three values as its minimum, maximum and starting position, so changing
     * them changes the slider too.
     */
    public static final int DEFAULT_VOLUME = 50;
    /**
     * Progress runs from 0 to 1000, not 0 to 100, so 500 marks half the running length and 250 a
     * quarter. The control panel builds its progress bar or slider on this same range.
     */
    public static final int MAX_PROGRESS = 1000;
    public static final int MAX_VOLUME = 100;
    public static final int MIN_PROGRESS = 0;
    public static final int MIN_VOLUME = 0;

    void addActionListener(ActionListener l);

    /**
     * @param listener Listens for events relating to media that is playing inside this
     *        player to inform interested listeners
     */
    void addMediaPositionListener(MediaPositionListener listener);

    /**
     * @return A <code>javax.swing</code> component so it can be added to a UI component
     */
    JComponent getComponent();

    int getCurrentFrame();

    /**
     * If a clip has been established for playback, the media frame at which the clip ends;
     * otherwise returns the end frame of the whole media file.
     */
    int getEndFrame();

    int getFrameJitter();

    /**
     * @return The control panel corresponding to this media player
     */
    MediaPlayerControlPanel getControlPanel();

    /**
     * @return The file path URI to the currently loaded media or NULL if there is none
     */
    String getMediaFilePath();

    /**
     * @return Return a value between MIN_PROGRESS and MAX_PROGRESS, inclusive, to represent
     *         the extent to which the movie has progressed through its total running
     *         length
     */
    double getPercentDone();

    double getPlaybackFrameRate();

    int getStartFrame();

    /**
     * @return The current media state
     */
    MediaPlayerState getState();

    int getTotalFrames();

    /**
     * @return The number of seconds in the media (video or audio) loaded into this player
     *      or zero if it has yet to be determine
     */
    int getTotalTimeSeconds();

    /**
     * If the frame rate is not known, or if the media is not video, 0.0 will be returned.
     */
    double getVideoFrameRate();

    /**
     * @return True if some media has played (or is playing) by this player
     */
    boolean hasPlayed();

    /**
     * @return True if this player is configured to loop playback
     */
    boolean isAutoLoop();

    /**
     * @return True if this player plays video, else false
     */
    boolean isVideoPlayer();

    /**
     * Cause the media just opened to be displayed, with no playback necessarily - this
     * method is only needed if so configured to not autoplay
     */
    void showMedia();

    /**
     * Release any and all resources held by this player; the player cannot be used again
     * unless and until it is set up as a new object again
     */
    void release();

    /**
     * Counterpart of addMediaPositionListener; pass the same listener instance that was added.
     */
    void removeMediaPositionListener(MediaPositionListener listener);

    void setAudioPanel(Component audioPanel);

    /**
     * @param isAutoLoop If true, the player will repeat playback
     */
    void setAutoLoop(boolean isAutoLoop);

    /**
     * Decides whether openMediaFile leaves the player paused or starts playback. When it is off,
     * showMedia displays the opened media.
     */
    void setAutoPlay(boolean autoPlay);

    void setBackPanel(Component backPanel);

    void setControlPanelAvailable(boolean isAvailable);

    void setCountdown(String countdownText, int countdownSeconds);

    void setCurrentFrame(int frame);

    /**
     * Set the encryption key to use during decryption of the media the player plays.
     * <p>
     * If a key is set here, it must be set prior to invoking {@link #openMediaFile(File, String)}
     * or similar methods. Once media is loaded, the key cannot be modified without first
     * closing the media.
     *
     * @param encryptionKey May be NULL if no decryption is needed
     */
    void setEncryptionKey(String encryptionKey);

    void setEndFrame(int endFrame);

    /**
     * Load the media file into the player. This will cause the player to move into a
     * <code>MediaOpen</code> state. The player will be paused immediately, or else played,
     * depending on the value set for <code>{@link #setAutoPlay(boolean)}.</code>
     *
     * @param file The file to load
     * @param mediaURI A URI that can be used by this class to load a file from a
     *            non-filesystem resource; may be null if "file" is non-null
     */
    void openMediaFile(File file, String mediaURI);

    void setMouseCursorVisible(boolean visible);

    void setPlaybackMaximum(int playbackMaximum, String currentPlaybackMsg, String remainingPlaybacksMsg);

    void setPlays(int plays);

    void setShowStartFrameAtEnd(boolean showStartFrameAtEnd);

    void setStartFrame(int startFrame);

    /**
     * @param videoSizeMode Set the size such that this is honored.
     */
    void setVideoSizeMode(VideoSizeMode videoSizeMode);

    /**
     * @param volumePercent A value in the range 0 to 100
     */
    void setVolume(int volumePercent);

    void setVolumeMuted(boolean muted);

    void stopMedia();

    void updateProgressBarColor();
}

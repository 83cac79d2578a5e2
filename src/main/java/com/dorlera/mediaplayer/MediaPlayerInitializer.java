package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;

import java.io.File;

/**
 * Builder-style setup for a MediaPlayer. Configuration methods return an initializer so calls can
 * be chained, for example autoPlayOff().hideMouseCursor().initialize().
 */
public interface MediaPlayerInitializer
{
    public MediaPlayerInitializer autoPlayOff();

    public MediaPlayerInitializer autoPlayOn();

    public MediaPlayerInitializer autoLoopOff();

    public MediaPlayerInitializer autoLoopOn();

    public MediaPlayerControlPanel getControlPanel();

    /**
     * Hide the control panel during playback.
     */
    public MediaPlayerInitializer hideControlPanel();

    /**
     * Hide the mouse cursor over the media component.
     */
    public MediaPlayerInitializer hideMouseCursor();

    public MediaPlayerInitializer initialize();

    MediaPlayerInitializer initializeAndOpen(File mediaFile, String mediaURI);

    MediaPlayerInitializer isVideo(boolean isVideo);

    /**
     * Returns the configured player once the chained settings have been applied.
     */
    public MediaPlayer makePlayer();

    /**
     * If set to false the media will not automatically begin playing when loaded, but must be
     * explicitly played using the control panel or other means otherwise, in response to user
     * action.
     */
    MediaPlayerInitializer setAutoPlayAvailable(boolean autoPlay);

    public MediaPlayerInitializer setAutoLoopAvailable(boolean autoLoop);

    public MediaPlayerInitializer setCountdown(String countdownPrefix, int countdownSeconds);

    public MediaPlayerInitializer setEncryptionKey(String encryptionKey);

    public MediaPlayerInitializer setEndFrame(int endFrame);

    public MediaPlayerInitializer setHideControlPanel(boolean hideControlPanel);

    public MediaPlayerInitializer setHideMouseCursor(boolean hideMouseCursor);

    /**
     * @param videoMediaPlayer If true, the player will be set up for video
     */
    public MediaPlayerInitializer setIsVideo(boolean videoMediaPlayer);

    public MediaPlayerInitializer setPlaybackMaximum(int playbackMaximum, String currentPlaybackMsg, String remainingPlaybacksMsg);

    MediaPlayerInitializer setReturnToStartFrameAtEnd(boolean returnToStartFrameAtEnd);

    public MediaPlayerInitializer setStartFrame(int startFrame);

    /**
     * Video size mode can have various values, such as 1x, 2x, full screen, etc.
     */
    MediaPlayerInitializer setVideoSizeMode(VideoSizeMode videoSizeMode);

    MediaPlayerInitializer showStartFrameAtEnd();
}

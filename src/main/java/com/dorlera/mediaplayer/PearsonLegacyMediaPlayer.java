/*
 * Binds the player interface to native methods in a library that is loaded when the class
 * initializes, with the library name built from the DLLVersion value. Instances come only from
 * create, which initializes the native side and then attaches the render canvas. Volume
 * conversion, listener registration and the fan-out of log and end-of-playback events are done in
 * Java.
 */
package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;
import com.dorlera.mediaplayer.ui.JNICanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * A Java wrapper around the native legacy media player library.
 */

public class PearsonLegacyMediaPlayer implements PearsonJNIPlayer
{
    private List<PlayerEventListener> listeners = new ArrayList<PlayerEventListener>();

    static
    {
        // Runs before any native method can be called; if the DLLVersion key were absent, getValue
        // would throw and class initialization would fail.
        System.loadLibrary("PVLegacyMediaPlayer-" + MediaPlayerProgIDProvider.getValue("DLLVersion"));
    }

    public static PearsonLegacyMediaPlayer create(JNICanvas canvas)
    {
        PearsonLegacyMediaPlayer player = new PearsonLegacyMediaPlayer();
        // Failure is reported by returning null rather than by throwing, so callers must check the
        // result.
        if (player.init() == false)
        {
            return null;
        }
        if (player.setRenderCanvas(canvas) == false)
        {
            // The native init succeeded at this point, so the native player is destroyed before
            // giving up.
            player.destroy();
            return null;
        }
        return player;
    }
        
    private PearsonLegacyMediaPlayer()
    {
    }

    public native boolean destroy();

    @Override
    protected void finalize() throws Throwable
    {
        destroy();
        super.finalize();
    }

    /**
     * The value handed to the native player for the minimum volume.
     */
    private static final int SILENCE_VOLUME_VALUE = -10000;

    /**
     * {@inheritDoc}
     */
    public int getAdjustedVolumeValue(int volume)
    {
        int outVolume;

        // Other volumes map to 1000 times the natural log of volume / MAX_VOLUME, so MAX_VOLUME
        // gives 0 and half of MAX_VOLUME gives 1000 * ln(0.5) = -693.1, which is truncated to
        // -693.
        if (volume == MediaPlayer.MIN_VOLUME)
        {
            // audio is at - infinity
            outVolume = SILENCE_VOLUME_VALUE;
        }
        else
        {
            // logarithmic attenuation of the 1-100 volume
            outVolume = (int) (1000.0 * (Math.log((double) volume / MediaPlayer.MAX_VOLUME)));
        }

        return outVolume;
    }

    public native String getBackgroundColor();

    public native int getCurrentFrame();

    public native int getCurrentSeconds(int totalSeconds);

    public native int getEndFrame();

    public native int getFrameJitter();

    public native double getPlaybackFrameRate();

    public native double getProgress();

    public native int getStartFrame();

    public native int getTotalFrames();

    public native int getTotalSeconds();

    public native double getVideoFrameRate();

    public native int getVideoHeight();

    public native int getVideoWidth();

    public native boolean hasPlayed();

    /**
     * {@inheritDoc}
     */
    public native boolean init();

    public native boolean isAutoLoop();

    public native boolean isPlaying();

    public native boolean isVideoPlayer();

    public void log(int level, String message)
    {
        // Forwards to every registered listener in registration order; note that the listener
        // takes the message first and the level second.
        for (PlayerEventListener cur : listeners)
            cur.logInfo(message, level);
    }

    public native void mouseDown(int buttonIndex, int xPosition, int yPosition);

    public native void openMediaFile(String encryptionKey, String filePath);

    public native void pause();

    public native void play();

    /**
     * {@inheritDoc}
     */
    public void playbackAtEnd()
    {
        for (PlayerEventListener listener : listeners)
            listener.playbackAtEnd();
    }

    public void registerListener(PlayerEventListener l)
    {
        // No duplicate check, so a listener added twice is notified twice.
        listeners.add(l);
    }

    public native void setAutoLoopEnabled(boolean autoLoop);

    public native void setCurrentFrame(int frame);

    public native void setEndFrame(int lastFrameIndex);

    public native void setMouseCursorVisible(boolean visible);

    public native boolean setRenderCanvas(JNICanvas canvas);

    public native void setStartFrame(int firstFrameIndex);

    public void setVideoSizeMode(VideoSizeMode videoSizeMode)
    {
        // The enum is converted to its integer mode id for the private native overload.
        setVideoSizeMode(videoSizeMode.getMode());
    }

    private native void setVideoSizeMode(int videoSizeModeId);

    /**
     * {@inheritDoc}
     */
    public native void setVolume(int newVolume);

    /**
     * {@inheritDoc}
     */
    public native void setVolumeMuted(boolean muted);

    public native void stop();

    public native void syncWindow(int xPosition, int yPosition, int width, int height);
}

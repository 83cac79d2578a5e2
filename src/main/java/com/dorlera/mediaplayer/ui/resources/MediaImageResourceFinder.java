/*
 * Loads the player's image icons from the classpath through one shared instance. Each MediaImage
 * constant carries a file name, and getImage resolves that name with Class.getResource and wraps
 * the resulting URL in an ImageIcon.
 */
package com.dorlera.mediaplayer.ui.resources;

import java.net.URL;

import javax.swing.ImageIcon;

public final class MediaImageResourceFinder {
    /**
     * Created when the class is initialised, so getDefault never returns null.
     */
    private static final MediaImageResourceFinder defaultImageResource = new MediaImageResourceFinder();

    /**
     * Use {@link #getDefault()} instead.
     */
    private MediaImageResourceFinder() {
    }

    /** @return The default instance.  The instance is guaranteed to be non-null.  */
    public static MediaImageResourceFinder getDefault() {
        return defaultImageResource;
    }

    public ImageIcon getImage(MediaImage mediaImage) {
        // These names have no leading slash, so they resolve relative to this class's package, and
        // the images must sit in that resource directory.
        URL url = getClass().getResource(mediaImage.getImageName());

        // A missing resource gives a null URL, which is rejected here instead of building an icon
        // with no image.
        if (url == null) {
            String msg = "Cannot find image: " + mediaImage.getImageName();
            throw new IllegalArgumentException(msg);
        }
        return new ImageIcon(url);
    }

    /**
     * Each constant maps to exactly one image file name.
     */
    public static enum MediaImage {
        APPLICATION_ICON_40("AthenaMediaPlayer-40.png"),
        APPLICATION_ICON_16("AthenaMediaPlayer-16.png"),
        AUDIO_BACKDROP("AudioFileBackdrop.png"),
        AUDIO_FILE_TYPE("audio.png"),
        DEFAULT_BACKDROP("MediaPlayerBackdrop.png"),
        LOOP("loop.png"),
        LOOP_ROLLOVER("loop_hover.png"),
        LOOP_SELECTED("loop_pressed.png"),
        PAUSE("pause.png"),
        PAUSE_ROLLOVER("pause_hover.png"),
        PLAY("play.png"),
        PLAY_ROLLOVER("play_hover.png"),
        SECURE_FILE_TYPE("secure.png"),
        STOP("stop.png"),
        STOP_ROLLOVER("stop_hover.png"),
        VIDEO_FILE_TYPE("video.png"),
        VOLUME("volume.png");

        private final String imageName;

        private MediaImage(String imageName) {
            this.imageName = imageName;
        }

        public String getImageName() {
            return imageName;
        }
    }
}

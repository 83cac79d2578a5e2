package com.dorlera.mediaplayer.mediaInfo;

/**
 * The media properties read through libmediainfo.
 */
public enum MediaProperty {
    /**
     * Each name is the parameter string passed to MediaInfo_Get and must match libmediainfo's
     * spelling.
     */
    FORMAT("Format"),
    FRAME_RATE("FrameRate"),
    /** In milliseconds. */
    DURATION("Duration");

    private final String name;

    private MediaProperty(String name) {
        this.name = name;
    }

    /**
     * @return libmediainfo's name of this property
     */
    public String getName() {
        return name;
    }
}

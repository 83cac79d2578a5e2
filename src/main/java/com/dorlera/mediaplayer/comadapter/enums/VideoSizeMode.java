package com.dorlera.mediaplayer.comadapter.enums;

/**
 * How the native player sizes the video in its window.
 */
public enum VideoSizeMode
{
    /**
     * getMode returns these numbers rather than the ordinal, so reordering the constants does not
     * change what the native player is sent.
     */
    NORMAL(0, "Normal (1x)"),
    DOUBLE(1, "Double (2x)"),
    FULL_SCREEN(2, "Full Screen");

    private final int mode;
    private final String description;

    private VideoSizeMode(int mode, String description)
    {
        this.mode = mode;
        this.description = description;
    }

    /**
     * @return the id of this mode as the native player knows it
     */
    public int getMode()
    {
        return mode;
    }

    /**
     * Text for people, such as "Full Screen".
     */
    public String getDescription()
    {
        return description;
    }
}

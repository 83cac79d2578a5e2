package com.dorlera.mediaplayer.mediaInfo;

/**
 * The streams of a media file, in libmediainfo's order of stream kinds: the ordinal is the kind.
 */
public enum MediaStream {
    /**
     * Do not reorder or insert constants: MediaInfo passes the ordinal as the stream kind.
     */
    GENERAL,
    VIDEO
}

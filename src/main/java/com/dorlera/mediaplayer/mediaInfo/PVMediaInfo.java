package com.dorlera.mediaplayer.mediaInfo;

/**
 * The properties of one media file.
 */
public interface PVMediaInfo {
    /**
     * Reads the media file.
     *
     * @param path          the file's path
     * @param encryptionKey the key of an encrypted file, empty if none
     * @throws IllegalStateException if the file cannot be read
     */
    void open(String path, String encryptionKey);

    /**
     * Frees what open read; afterwards get answers "" until the next open.
     */
    void close();

    /**
     * @return the property's value, or "" if the media does not have it
     */
    String get(MediaStream stream, MediaProperty property);

    String getMediaURI();

    /**
     * @return one line with the format, the duration and, for video, the size and frame rate
     */
    String summary();

    boolean isVideo();

    /**
     * 0 when the media has no video or no file is open.
     */
    int getVideoWidth();

    int getVideoHeight();
}

/*
 * Wraps one native libmediainfo handle, loaded through JNA, to read the properties of a media
 * file. open creates the handle and reads the file, each get asks the library for one text value
 * of the first stream of a kind, and close frees the handle. summary, isVideo and the size getters
 * are all built on get. While no file is open, every property reads as "" and the sizes read as 0.
 */
package com.dorlera.mediaplayer.mediaInfo;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

/**
 * Reads the properties of a media file with libmediainfo, called through JNA.
 */
public class MediaInfo implements PVMediaInfo {
    private static final int INFO_TEXT = 1;
    private static final int INFO_NAME = 0;

    private final String mediaURI;
    private Pointer handle;

    /**
     * The C functions of libmediainfo that this class calls.
     */
    private interface LibMediaInfo extends Library {
        /**
         * The native library is loaded once, when this interface is first initialized.
         */
        LibMediaInfo INSTANCE = Native.load("mediainfo", LibMediaInfo.class);

        Pointer MediaInfo_New();

        long MediaInfo_Open(Pointer handle, WString path);

        WString MediaInfo_Get(Pointer handle, int streamKind, long streamNumber, WString parameter, int infoKind, int searchKind);

        void MediaInfo_Close(Pointer handle);

        void MediaInfo_Delete(Pointer handle);
    }

    public MediaInfo(String mediaURI) {
        this.mediaURI = mediaURI;
    }

    @Override
    public void open(String path, String encryptionKey) {
        // Frees any handle left by an earlier open, so that reopening does not leave it allocated.
        close();
        handle = LibMediaInfo.INSTANCE.MediaInfo_New();
        // A result of 0 means the file could not be read. The new handle is then freed, leaving
        // the object closed, before the exception is thrown.
        if (LibMediaInfo.INSTANCE.MediaInfo_Open(handle, new WString(path)) == 0) {
            close();
            throw new IllegalStateException("libmediainfo cannot open " + path);
        }
    }

    @Override
    public void close() {
        if (handle != null) {
            LibMediaInfo.INSTANCE.MediaInfo_Close(handle);
            LibMediaInfo.INSTANCE.MediaInfo_Delete(handle);
            handle = null;
        }
    }

    @Override
    public String get(MediaStream stream, MediaProperty property) {
        return get(stream, property.getName());
    }

    private String get(MediaStream stream, String parameter) {
        if (handle == null) {
            return "";
        }
        // The stream's ordinal is used as the library's stream kind, and stream number 0 picks the
        // first stream of that kind.
        WString value = LibMediaInfo.INSTANCE.MediaInfo_Get(
            handle, stream.ordinal(), 0, new WString(parameter), INFO_TEXT, INFO_NAME);
        return value == null ? "" : value.toString();
    }

    @Override
    public String getMediaURI() {
        return mediaURI;
    }

    @Override
    public String summary() {
        // For example, a general format of AVI and a duration of 1000 give "AVI, 1000 ms". Video
        // then appends its format, its width x height and its frame rate.
        String summary = get(MediaStream.GENERAL, MediaProperty.FORMAT) + ", "
            + get(MediaStream.GENERAL, MediaProperty.DURATION) + " ms";
        if (isVideo()) {
            summary += ", " + get(MediaStream.VIDEO, MediaProperty.FORMAT) + " " + getVideoWidth() + "x" + getVideoHeight()
                + " at " + get(MediaStream.VIDEO, MediaProperty.FRAME_RATE) + " fps";
        }
        return summary;
    }

    @Override
    public boolean isVideo() {
        // Media count as video when the library gives any non-empty text for the general
        // VideoCount.
        return !get(MediaStream.GENERAL, "VideoCount").isEmpty();
    }

    @Override
    public int getVideoWidth() {
        return toInt(get(MediaStream.VIDEO, "Width"));
    }

    @Override
    public int getVideoHeight() {
        return toInt(get(MediaStream.VIDEO, "Height"));
    }

    private static int toInt(String value) {
        // An absent value gives 0 instead of a parse of the empty string.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }
}

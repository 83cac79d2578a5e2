/*
 * Tests MediaInfo against sample files from the test resources: reading general and per-stream
 * properties, video size, a one-line summary, and emptied values after close. Every test passes an
 * empty string as the second argument of open. A path that cannot be opened, such as a folder,
 * must throw IllegalStateException.
 */
package com.dorlera.mediaplayer.mediaInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MediaInfoTest {
    @Test
    public void readsTheFormatDurationSizeAndFrameRateOfAVideo() {
        // The constructor's URI is kept apart from the path given to open, and getMediaURI returns
        // it unchanged.
        MediaInfo info = new MediaInfo("uri:video");
        info.open("src/test/resources/media/video.mp4", "");
        assertEquals("MPEG-4", info.get(MediaStream.GENERAL, MediaProperty.FORMAT));
        assertEquals("2000", info.get(MediaStream.GENERAL, MediaProperty.DURATION));
        assertEquals("AVC", info.get(MediaStream.VIDEO, MediaProperty.FORMAT));
        assertEquals("25.000", info.get(MediaStream.VIDEO, MediaProperty.FRAME_RATE));
        assertTrue(info.isVideo());
        assertEquals(160, info.getVideoWidth());
        assertEquals(120, info.getVideoHeight());
        // The summary joins the general format and duration, then the video format, width x height
        // and frame rate.
        assertEquals("MPEG-4, 2000 ms, AVC 160x120 at 25.000 fps", info.summary());
        assertEquals("uri:video", info.getMediaURI());

        info.close();
        // After close, get returns an empty string instead of the value read before.
        assertEquals("", info.get(MediaStream.GENERAL, MediaProperty.FORMAT));
    }

    @Test
    public void audioHasNoVideoStream() {
        MediaInfo info = new MediaInfo("uri:audio");
        info.open("src/test/resources/media/audio.wav", "");
        assertEquals("Wave, 1000 ms", info.summary());
        assertFalse(info.isVideo());
        // Without a video stream the width is 0 and video properties read as empty strings, not
        // null.
        assertEquals(0, info.getVideoWidth());
        assertEquals("", info.get(MediaStream.VIDEO, MediaProperty.FRAME_RATE));
        info.close();
    }

    @Test
    public void refusesWhatLibmediainfoCannotOpen() {
        MediaInfo info = new MediaInfo("uri:folder");
        try {
            info.open("src/test/resources/media", "");
            fail("a folder was opened");
        } catch (IllegalStateException expected) {
            // A failed open leaves nothing readable, and get still answers with an empty string.
            assertEquals("", info.get(MediaStream.GENERAL, MediaProperty.FORMAT));
        }
    }
}

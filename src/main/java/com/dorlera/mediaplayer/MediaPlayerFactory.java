package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;
import com.dorlera.mediaplayer.ui.JNICanvas;
import com.dorlera.mediaplayer.validation.MediaValidationContext;
import com.dorlera.mediaplayer.validation.MediaValidationFault;
import com.dorlera.mediaplayer.validation.MediaValidator;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Factory class for creating a new media player object; the media is first validated against the
 * configured media validator and any faults found are logged.
 */
public class MediaPlayerFactory
{
    private static final Logger LOG = Logger.getLogger(MediaPlayerFactory.class);
    /**
     * Single instance that holds the validation context used by the static factory method.
     */
    private static final MediaPlayerFactory FACTORY = new MediaPlayerFactory();

    /**
     * Fetched once, when the factory instance is created, and reused for every player made.
     */
    private final MediaValidationContext context = MediaValidationContext.getContext();

    /***
     * Private constructor so nobody can instantiate this class.
     */
    private MediaPlayerFactory()
    {
    }

    
    /**
     * Returns a new media player instance for the given opened media. The media is validated
     * against the configured MediaValidator and all faults found are logged.
     * 
     * @param openedMediaInfo Information about the media to be played
     * @param uiComponent The canvas the player renders into
     * @return The constructed media player
     */
    public static PearsonJNIPlayer makeJNIPlayer(
        final PVMediaInfo openedMediaInfo,
        final JNICanvas uiComponent)
    {
        // Quotes make an empty URI, or one with spaces, visible in the log lines.
        final String mediaURIString = "\"" + openedMediaInfo.getMediaURI() + "\"";

        LOG.info("Multimedia " + mediaURIString + " summary: " + openedMediaInfo.summary());

        final MediaValidator mediaValidator = FACTORY.context.getMediaValidator();

        // Validate the configured media and aggregate all faults from the validation.
        final List<MediaValidationFault> mediaValidationFaults =
            mediaValidator.validate(openedMediaInfo, null, openedMediaInfo.getMediaURI());

        // Faults are only logged at info level. None of them stops the player from being created
        // below.
        for (final MediaValidationFault fault : mediaValidationFaults) {
            LOG.info(String.format(
                "Multimedia VALIDATION %s : %s", fault.getSeverity(), fault.getDescription()));
        }

        LOG.info("Multimedia - Creating media player for media " + mediaURIString);

        // openedMediaInfo is used only for logging and validation; the player is built from the
        // canvas alone.
        return PearsonLegacyMediaPlayer.create(uiComponent);
    }
}

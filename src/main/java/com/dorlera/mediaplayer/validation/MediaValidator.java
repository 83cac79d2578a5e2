/*
 * Validates media files by container format. The list-based validate opens each file with the
 * encryption key and passes the opened info to the second validate. That method picks a property
 * validator from two maps keyed by format, checking the legacy map first, and runs it. Faults from
 * all files are gathered into one list. An optional listener hears when each file begins and ends,
 * with a summary that counts warnings and errors. Failures to open or read a file become
 * ERROR_COMPATIBILITY faults instead of exceptions.
 */
package com.dorlera.mediaplayer.validation;

import com.dorlera.mediaplayer.mediaInfo.MediaInfo;
import com.dorlera.mediaplayer.mediaInfo.MediaProperty;
import com.dorlera.mediaplayer.mediaInfo.MediaStream;
import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MediaValidator {
    private static final Logger LOG = Logger.getLogger(MediaValidator.class);

    /**
     * Keys in both maps must be upper-case format names, because lookups upper-case the format
     * with the English locale.
     */
    private final Map<String, MediaPropertyValidator> propertyValidators;
    private final Map<String, MediaPropertyValidator> legacyMediaValidators;

    private MediaValidator(Map<String, MediaPropertyValidator> propertyValidators, Map<String, MediaPropertyValidator> legacyMediaValidators) {
        this.propertyValidators = propertyValidators;
        this.legacyMediaValidators = legacyMediaValidators;
    }

    /**
     * Summarises faults as counts, warnings first. For example, two warnings and one error give
     * "warnings=2, errors=1", and errors alone give "errors=1". An empty list returns
     * defaultMessage unchanged.
     */
    private static String getMessage(List<MediaValidationFault> faults, String defaultMessage) {
        String message = "";
        if (faults.isEmpty()) {
            message = defaultMessage;
        } else {
            int warningCount = 0;
            int errorCount = 0;
            for (MediaValidationFault fault : faults) {
                if (fault.isError()) {
                    errorCount++;
                } else {
                    warningCount++;
                }
            }

            if (warningCount > 0) {
                message = message + "warnings=" + warningCount;
            }

            if (errorCount > 0) {
                if (warningCount > 0) {
                    message = message + ", ";
                }

                message = message + "errors=" + errorCount;
            }
        }

        return message;
    }

    public List<MediaValidationFault> validate(@NotNull List<File> files, @NotNull String encryptionKey, @Nullable MediaValidationListener listener) {
        List<MediaValidationFault> allFaults = new ArrayList<MediaValidationFault>();

        for (File file : files) {
            List<MediaValidationFault> fileFaults = new ArrayList<MediaValidationFault>();
            if (listener != null) {
                listener.beginProcessing(file.getAbsolutePath());
            }
            // Directories and missing paths are skipped with no fault, so they add nothing to the
            // returned list.
            if (file.isFile() && file.exists()) {
                MediaInfo mediaInfo = new MediaInfo(file.getAbsolutePath());
                try {
                    // The second validate calls endProcessing itself, so in this method only the
                    // failure path below calls it for opened files.
                    mediaInfo.open(file.getAbsolutePath(), encryptionKey);
                    fileFaults.addAll(validate(mediaInfo, listener, file.getAbsolutePath()));
                } catch (Exception ex) {
                    String msg = String.format("Unexpected error opening media file '%s'\n%s", file.getAbsoluteFile(), ex.getMessage());

                    LOG.error(msg, ex);
                    fileFaults.add(new MediaValidationFault(msg, Severity.ERROR_COMPATIBILITY));
                    if (listener != null) {
                        // fileFaults is never empty here, so getMessage returns the fault counts
                        // instead of msg.
                        listener.endProcessing(file.getAbsolutePath(), fileFaults, true, getMessage(fileFaults, msg));
                    }
                } finally {
                    // Runs whether opening and validation succeeded or threw.
                    mediaInfo.close();
                }
            } else if (listener != null) {
                listener.endProcessing(file.getAbsolutePath(), fileFaults, true, "Invalid File...SKIPPED");
            }
            allFaults.addAll(fileFaults);
        }

        return allFaults;
    }

    public List<MediaValidationFault> validate(@NotNull PVMediaInfo openedMediaInfo, @Nullable MediaValidationListener listener, @Nullable String uri) {
        String message = "OK";
        boolean isSkipped = false;

        List<MediaValidationFault> faults = new ArrayList<MediaValidationFault>();
        try {
            // If get returns null, toUpperCase throws, and the catch below reports the file as
            // unprocessable.
            String containerFormat = openedMediaInfo.get(MediaStream.GENERAL, MediaProperty.FORMAT).toUpperCase(Locale.ENGLISH);

            MediaPropertyValidator validator = getPropertyValidator(containerFormat);

            // Unknown media type: a compatibility fault is reported so that playback falls back to
            // the legacy player.
            if (validator == null) {
                // unknown media type: report a compatibility fault so playback falls back to the legacy player
                message = String.format("No validators exist for format '%s'. Assume playback with Legacy Media Player", containerFormat);
                faults.add(new MediaValidationFault(message, Severity.ERROR_COMPATIBILITY));
                isSkipped = true;
            } else {
                faults.addAll(validator.validate(openedMediaInfo));
            }
        } catch (Exception ex) {
            message = "Unable to process file" + (uri == null ? "." : uri);
            LOG.error(message, ex);
            faults.add(new MediaValidationFault(message, Severity.ERROR_COMPATIBILITY));
            isSkipped = true;
        }

        if (listener != null) {
            // Called once per invocation, whether validation ran, was skipped or threw.
            listener.endProcessing(uri, faults, isSkipped, getMessage(faults, message));
        }

        return faults;
    }

    /**
     * Legacy validators take precedence, so a format present in both maps uses the legacy one.
     */
    private MediaPropertyValidator getPropertyValidator(String containerFormat) {
        MediaPropertyValidator propertyValidator = legacyMediaValidators.get(containerFormat);
        if (propertyValidator == null) {
            propertyValidator = propertyValidators.get(containerFormat);
        }

        return propertyValidator;
    }

    /**
     * Upper-cases the format the same way validate does, so it agrees with the legacy lookup in
     * getPropertyValidator.
     */
    public boolean isLegacyMedia(PVMediaInfo openedMediaInfo) {
        String containerFormat = openedMediaInfo.get(MediaStream.GENERAL, MediaProperty.FORMAT).toUpperCase(Locale.ENGLISH);

        return legacyMediaValidators.containsKey(containerFormat);
    }
}

/*
 * Reports an ERROR_COMPATIBILITY fault when a stream's property is null or empty. It also offers a
 * static helper that runs the same check, appends any fault to the caller's list and returns
 * whether the property was present, so other validators can skip their checks when it is missing.
 */
package com.dorlera.mediaplayer.validation;

import com.dorlera.mediaplayer.mediaInfo.MediaProperty;
import com.dorlera.mediaplayer.mediaInfo.MediaStream;
import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RequiredPropertyValidator implements MediaPropertyValidator {
    private static String NOT_FOUND_MSG = "The %s property '%s' could not be found";
    private final MediaStream mediaStream;
    private final MediaProperty property;

    public RequiredPropertyValidator(@NotNull MediaStream mediaStream, @NotNull MediaProperty property) {
        this.property = property;
        this.mediaStream = mediaStream;
    }

    @Override
    public List<MediaValidationFault> validate(PVMediaInfo mediaInfo) {
        List<MediaValidationFault> faults = new ArrayList<MediaValidationFault>();
        String value = mediaInfo.get(mediaStream, property);

        if (value == null || value.isEmpty()) {
            faults.add(new MediaValidationFault(String.format(NOT_FOUND_MSG, mediaStream,  property), Severity.ERROR_COMPATIBILITY));
        }

        return faults;
    }


    /**
     * Appends to faults only when the property is missing, so the list passed in must be
     * modifiable.
     */
    public static boolean validatePropertyExists(@NotNull MediaStream mediaStream, @NotNull MediaProperty property, PVMediaInfo mediaInfo,
                                                List<MediaValidationFault> faults) {
        RequiredPropertyValidator validator = new RequiredPropertyValidator(mediaStream, property);
        boolean found = true;

        List<MediaValidationFault> requiredFaults = validator.validate(mediaInfo);

        if (!requiredFaults.isEmpty()) {
            faults.addAll(requiredFaults);
            found = false;
        }

        return found;
    }
}

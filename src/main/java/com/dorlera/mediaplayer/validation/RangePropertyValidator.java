/*
 * Checks that a numeric property of one stream lies within inclusive bounds parsed as BigDecimal,
 * after first requiring the property to exist through RequiredPropertyValidator. A missing
 * property yields only the existence fault. An out-of-range value yields one fault of the
 * configured severity, whose text says "must" for error severities and "recommended" otherwise.
 */
package com.dorlera.mediaplayer.validation;

import com.dorlera.mediaplayer.mediaInfo.MediaProperty;
import com.dorlera.mediaplayer.mediaInfo.MediaStream;
import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RangePropertyValidator implements MediaPropertyValidator {
    private static final String WARNING_MSG = "The %s property '%s' had value '%s' but is recommended to be between '%s' and '%s'";
    private static final String ERROR_MSG = "The %s property '%s' had value '%s' but must be between '%s' and '%s'";

    private final MediaProperty property;
    private final MediaStream mediaStream;
    private final Severity severity;

    private final BigDecimal min;
    private final BigDecimal max;

    public RangePropertyValidator(@NotNull MediaStream mediaStream, @NotNull MediaProperty property,
                                  @NotNull String min, @NotNull String max) {
        // Defaults to ERROR_CONSTRAINT severity.
        this(mediaStream, property, Severity.ERROR_CONSTRAINT, min, max);
    }

    public RangePropertyValidator(@NotNull MediaStream mediaStream, @NotNull MediaProperty property,
                                  @NotNull Severity severity, @NotNull String min, @NotNull String max){
        this.property = property;
        this.mediaStream = mediaStream;
        this.severity = severity;
        // Bounds are parsed at construction, so a non-numeric bound throws NumberFormatException
        // when the validator is built.
        this.min = new BigDecimal(min);
        this.max = new BigDecimal(max);
    }

    @Override
    public List<MediaValidationFault> validate(PVMediaInfo mediaInfo) {
        List<MediaValidationFault> faults = new ArrayList<MediaValidationFault>();
        boolean found = RequiredPropertyValidator.validatePropertyExists(mediaStream, property, mediaInfo, faults);

        if (found){
            String propertyString = mediaInfo.get(mediaStream, property);
            // A present but non-numeric value throws NumberFormatException here instead of
            // producing a fault.
            BigDecimal propertyValue = new BigDecimal(propertyString);
            // Both ends are inclusive, and compareTo ignores scale, so "60" and "60.00" compare
            // equal. For example, min 1 and max 60 accept 60 but reject 60.5.
            boolean inRange = propertyValue.compareTo(min) >= 0 && propertyValue.compareTo(max) <= 0;

            if (!inRange) {
                faults.add(new MediaValidationFault(
                            String.format(getMessage(), mediaStream.toString(), property.getName(), propertyValue, min, max),
                            severity));
            }
        }

        return faults;
    }

    /**
     * The chosen template takes five arguments: stream, property name, value, min and max.
     */
    public String getMessage(){
        String message;

        if (severity.isError()) {
            message = ERROR_MSG;

        } else {
            message = WARNING_MSG;
        }

        return message;
    }
}

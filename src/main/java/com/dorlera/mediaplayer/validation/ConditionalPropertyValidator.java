/*
 * Chooses between two validators from one property of one stream. When the property's value is
 * non-empty and the filter is null or equals the value ignoring case, the condition-met validator
 * runs; otherwise the condition-not-met validator runs. The chosen validator's faults come back in
 * a new list.
 */
package com.dorlera.mediaplayer.validation;

import com.dorlera.mediaplayer.mediaInfo.MediaProperty;
import com.dorlera.mediaplayer.mediaInfo.MediaStream;
import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConditionalPropertyValidator implements MediaPropertyValidator {
    private final MediaStream mediaStream;
    private final MediaProperty property;
    private final MediaPropertyValidator conditionMetValidator;
    private final MediaPropertyValidator conditionNotMetValidator;
    private final String filter;

    public ConditionalPropertyValidator(@NotNull MediaStream mediaStream, @NotNull MediaProperty property,
                                        @NotNull MediaPropertyValidator conditionMetValidator,
                                        @Nullable String filter) {
        // With no alternative given, a NullValidator is used, so an unmet condition reports no
        // faults.
        this(mediaStream, property, conditionMetValidator, new NullValidator(), filter);
    }

    public ConditionalPropertyValidator(@NotNull MediaStream mediaStream, @NotNull MediaProperty property,
                                        @NotNull MediaPropertyValidator conditionMetValidator,
                                        @NotNull MediaPropertyValidator conditionNotMetValidator,
                                        @Nullable String filter) {
        this.mediaStream = mediaStream;
        this.property = property;
        this.conditionMetValidator = conditionMetValidator;
        this.conditionNotMetValidator = conditionNotMetValidator;
        this.filter = filter;
    }

    @Override
    public List<MediaValidationFault> validate(PVMediaInfo mediaInfo) {
        List<MediaValidationFault> faults = new ArrayList<MediaValidationFault>();
        // The property is read once per call, and only this value decides the branch.
        String value = mediaInfo.get(mediaStream, property);
        if (isValidated(value)) {
            faults.addAll(conditionMetValidator.validate(mediaInfo));
        } else {
            faults.addAll(conditionNotMetValidator.validate(mediaInfo));
        }

        return faults;
    }

    /**
     * A null or empty value never meets the condition, even when filter is null. For example,
     * filter "AVC" matches "avc" but not "AVC1", and a null filter matches any non-empty value.
     */
    private boolean isValidated(@Nullable String value){
        boolean validated = false;

        if (value != null && !value.isEmpty()){
            validated = filter == null || filter.equalsIgnoreCase(value);

        }

        return validated;
    }
}

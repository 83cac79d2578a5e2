/*
 * Combines several validators into one by running each in constructor-argument order and joining
 * their faults into a new list. With no validators the result is empty.
 */
package com.dorlera.mediaplayer.validation;

import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CompositeMediaPropertyValidator implements MediaPropertyValidator {
    private List<MediaPropertyValidator> validators;

    public CompositeMediaPropertyValidator(MediaPropertyValidator... validators) {
        this.validators = Arrays.asList(validators);
    }

    @Override
    public List<MediaValidationFault> validate(PVMediaInfo mediaInfo){
        List<MediaValidationFault> faults = new ArrayList<MediaValidationFault>();
        // Every validator runs, even after an earlier one has reported faults.
        for (MediaPropertyValidator validator:validators) {
            faults.addAll(validator.validate(mediaInfo));
        }

        return faults;
    }
}

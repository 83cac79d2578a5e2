/*
 * Validator that never reports a fault and returns the immutable empty list; it is
 * ConditionalPropertyValidator's default alternative.
 */
package com.dorlera.mediaplayer.validation;

import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.util.Collections;
import java.util.List;

public class NullValidator implements MediaPropertyValidator {

    @Override
    public List<MediaValidationFault> validate(PVMediaInfo mediaInfo) {
        return Collections.emptyList();
    }
}

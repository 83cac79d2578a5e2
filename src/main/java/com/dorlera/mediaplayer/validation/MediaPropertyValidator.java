/*
 * Contract for checks that inspect media info and return any faults found.
 */
package com.dorlera.mediaplayer.validation;

import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.util.List;

public interface MediaPropertyValidator {
    List<MediaValidationFault> validate(PVMediaInfo mediaInfo);
}

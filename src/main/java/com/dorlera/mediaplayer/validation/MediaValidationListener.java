/*
 * Progress callbacks for one file: begin before validation, end after it with the faults, the skip
 * flag and a summary.
 */
package com.dorlera.mediaplayer.validation;

import java.util.List;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public interface MediaValidationListener {
    void beginProcessing(@Nullable  String uri);
    void endProcessing(@Nullable String uri, @NotNull List<MediaValidationFault> faults, boolean skipped, @NotNull String message);
}

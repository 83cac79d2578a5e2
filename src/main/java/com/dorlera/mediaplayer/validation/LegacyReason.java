/*
 * Reasons for falling back to the legacy player; each prints as its readable label instead of the
 * constant name.
 */
package com.dorlera.mediaplayer.validation;

public enum LegacyReason {
    LEGACY_OS("Legacy Operating System"),
    LEGACY_MEDIA_TYPE("Known Legacy Media Type"),
    COMPATIBILITY_ERROR("Compatibility Validation Error"),
    OVERRIDE("Legacy Player Override Engaged");

    private String reason;

    private LegacyReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString(){
        return reason;
    }
}

/*
 * One validation problem with a severity. The one-argument constructor defaults to
 * ERROR_CONSTRAINT, and isError asks the severity whether the fault is an error or a warning.
 */
package com.dorlera.mediaplayer.validation;

public class MediaValidationFault {
    private final String description;
    private final Severity severity;

    public MediaValidationFault(String description) {
        this(description, Severity.ERROR_CONSTRAINT);
    }

    public MediaValidationFault(String description, Severity severity) {
        this.description = description;
        this.severity = severity;
    }

    public boolean isError() {
        return severity.isError();
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getDescription() {
        return description;
    }
}

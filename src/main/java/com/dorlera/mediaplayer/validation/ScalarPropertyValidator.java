/*
 * Checks that one property of one media stream matches a single expected value, and reports a
 * fault when it does not. validate first asks RequiredPropertyValidator whether the property
 * exists, passing it the same faults list. Only when the property exists does it compare the value
 * through the configured MatchType. The fault's wording and severity both follow the severity
 * fixed at construction, read through getMessage.
 */
package com.dorlera.mediaplayer.validation;

import com.dorlera.mediaplayer.mediaInfo.MediaProperty;
import com.dorlera.mediaplayer.mediaInfo.MediaStream;
import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class ScalarPropertyValidator implements MediaPropertyValidator {
	private static final String WARNING_MSG = "The %s property '%s' had value '%s' but a value of '%s' is recommended";
	private static final String ERROR_MSG = "The %s property '%s' had value '%s' but must be '%s'";
	
	private final MediaProperty property;
	private final MediaStream mediaStream;
	private final Severity severity;
	private final MatchType matchType;
	private final String value;
	
	public ScalarPropertyValidator(@NotNull MediaStream mediaStream, 
			@NotNull MediaProperty property, @NotNull String value) {
		// Default severity is error, and default matcher is EXACT
		this(mediaStream, property, Severity.ERROR_CONSTRAINT, MatchType.EXACT, value);
	}
	/**
	 * Keeps the given severity but still compares with EXACT.
	 */
	public ScalarPropertyValidator(@NotNull MediaStream mediaStream, 
			@NotNull MediaProperty property, @NotNull Severity severity, @NotNull  String value) {
		this(mediaStream, property, severity, MatchType.EXACT, value);
	}
	public ScalarPropertyValidator(@NotNull MediaStream mediaStream, 
			@NotNull MediaProperty property, @NotNull Severity severity, @NotNull MatchType matchType, 
			@NotNull String value) {
		this.property = property;
		this.value = value;
		this.mediaStream = mediaStream;
		this.severity = severity;
		this.matchType = matchType;
	}

	@Override
	public List<MediaValidationFault> validate(PVMediaInfo mediaInfo) {
		List<MediaValidationFault> faults = new ArrayList<MediaValidationFault>();
		boolean found = RequiredPropertyValidator.validatePropertyExists(mediaStream, property, mediaInfo, faults);
		if (found) {
			String propertyValue = mediaInfo.get(mediaStream, property);
			// The value read is upper-cased with the English locale, so the user's default locale
			// cannot change how letters are mapped, and a null value becomes an empty string. The
			// expected value is passed on exactly as it was given to the constructor.
			String safePropertyValue = propertyValue == null ? "" : propertyValue.toUpperCase(Locale.ENGLISH);

			if (!matchType.matches(safePropertyValue,value)) {
				// The message shows the value as it was read, not the upper-cased copy used for
				// matching.
				faults.add(new MediaValidationFault(String.format(getMessage(),
						mediaStream.toString(),property.getName(), propertyValue, value), severity));
			}
		}
		return faults;
	}
	
	/**
	 * Either error severity picks the "must be" wording, and WARNING picks the "is recommended"
	 * wording.
	 */
	public String getMessage() {
		String message;
		if (severity.isError()) {
			message = ERROR_MSG;
		} else {
			message = WARNING_MSG;
		}
		return message;
	}
}

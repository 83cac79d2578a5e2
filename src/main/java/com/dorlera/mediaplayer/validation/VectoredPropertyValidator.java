/*
 * Checks that one property of one media stream matches at least one of several allowed values.
 * validate confirms the property exists through RequiredPropertyValidator, then tries the value
 * against each allowed value with the configured MatchType, ignoring case. If none matches, it
 * adds one fault that lists every allowed value, worded and ranked by the severity.
 */
package com.dorlera.mediaplayer.validation;

import com.dorlera.mediaplayer.mediaInfo.MediaProperty;
import com.dorlera.mediaplayer.mediaInfo.MediaStream;
import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class VectoredPropertyValidator implements MediaPropertyValidator {
	
	private static final String ERROR_MSG = "The %s property '%s' had value '%s' but must be one of [%s]";
	private static final String WARNING_MSG = "The %s property '%s' had value '%s' but is recommended to be one of [%s]";
	
	private final MediaStream mediaStream;
	private final MediaProperty property;
	private final Severity severity;
	private final MatchType matchType;
	private final List<String> values;
	
	public VectoredPropertyValidator(@NotNull MediaStream mediaStream, 
			@NotNull MediaProperty property, @NotNull String... values) {
		// Default severity is error, and default matcher is EXACT
		this(mediaStream, property, Severity.ERROR_CONSTRAINT, MatchType.EXACT, values);
	}
	public VectoredPropertyValidator(@NotNull MediaStream mediaStream, 
			@NotNull MediaProperty property, @NotNull Severity severity, 
			@NotNull MatchType matchType, @NotNull String... values) {
		this.property = property;
		this.mediaStream = mediaStream;
		this.severity = severity;
		this.matchType = matchType;
		// The values keep the caller's order, which is the order they are tried in and listed in
		// the message.
		this.values = Arrays.asList(values);
	}
	private boolean containsIgnoreCase(String propertyValue) {
		// Both sides are lower-cased with the English locale before matching, so "MP3" and "mp3"
		// count as equal, and the loop stops at the first value that matches. With no allowed
		// values nothing matches, so any property that exists is reported.
		String candidate = propertyValue.toLowerCase(Locale.ENGLISH);
		for (String value: values) {
			String element = value.toLowerCase(Locale.ENGLISH);
			if (matchType.matches(candidate, element)) {
				return true;
			}
		}
		return false;
	}
	private String getValuesList() {
		StringBuilder buf = new StringBuilder();
		for (String value: values) {
			// A separator goes before every entry but the first, so "aac" and "mp3" become 'aac',
			// 'mp3'.
			if (buf.length() != 0) {
				buf.append(", ");
			}
			buf.append("'");
			buf.append(value);
			buf.append("'");
		}
		return buf.toString();
	}

	@Override
	public List<MediaValidationFault> validate(PVMediaInfo mediaInfo) {
		List<MediaValidationFault> faults = new ArrayList<MediaValidationFault>();
		boolean found = RequiredPropertyValidator.validatePropertyExists(mediaStream, property, mediaInfo, faults);
		if (found) {
			String propertyValue = mediaInfo.get(mediaStream, property);
			if (!containsIgnoreCase(propertyValue)) {
				// The message shows the value as it was read and lists the allowed values in their
				// original case.
				faults.add(new MediaValidationFault(String.format(getMessage(),
						mediaStream.toString(), property.getName(), 
						propertyValue, getValuesList()), severity));
			}
		}
		return faults;
	}
	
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

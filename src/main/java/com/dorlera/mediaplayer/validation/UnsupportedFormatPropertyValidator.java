/*
 * Flags a file whose general container format is on a fixed list of unsupported formats, and
 * reports it as an ERROR_COMPATIBILITY fault.
 */
package com.dorlera.mediaplayer.validation;

import com.dorlera.mediaplayer.mediaInfo.MediaProperty;
import com.dorlera.mediaplayer.mediaInfo.MediaStream;
import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class UnsupportedFormatPropertyValidator implements MediaPropertyValidator {
	private static final List<String> UNSUPPORTED_GENERAL_FORMATS = Arrays.asList("windows media", "avi");
	
	@Override
	public List<MediaValidationFault> validate(PVMediaInfo mediaInfo) {
		List<MediaValidationFault> faults = new ArrayList<MediaValidationFault>();
		// Lower-casing with the English locale lets "AVI" or "Windows Media" match the lower-case
		// list entries exactly.
		String propertyValue = mediaInfo.get(MediaStream.GENERAL, MediaProperty.FORMAT).toLowerCase(Locale.ENGLISH);
		if (UNSUPPORTED_GENERAL_FORMATS.contains(propertyValue)) {
			// The message shows the lower-cased format, not the value as read.
			faults.add(new MediaValidationFault(String.format(
					"The container format '%s' is not supported.", propertyValue), Severity.ERROR_COMPATIBILITY));
		}
		return faults;
	}

}

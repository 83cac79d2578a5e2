/*
 * Ranks validation faults; both ERROR kinds count as errors, WARNING does not.
 */
package com.dorlera.mediaplayer.validation;

public enum Severity {
	ERROR_CONSTRAINT,
	ERROR_COMPATIBILITY,
	WARNING;
	
	public boolean isError() {
		return equals(ERROR_CONSTRAINT) || equals(ERROR_COMPATIBILITY);
	}
}

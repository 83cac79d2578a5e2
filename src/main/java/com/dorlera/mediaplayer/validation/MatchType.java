/*
 * Case-insensitive string comparisons: EXACT tests equality and STARTS_WITH tests a prefix. Both
 * sides are lowered with the English locale, so the result does not depend on the default locale.
 */
package com.dorlera.mediaplayer.validation;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public enum MatchType {
    EXACT() {
        @Override
        boolean matches(@NotNull String actual, @NotNull String expected) {
            return actual.toLowerCase(Locale.ENGLISH).equals(expected.toLowerCase(Locale.ENGLISH));
        }
    },
    STARTS_WITH() {
        @Override
        boolean matches(@NotNull String actual, @NotNull String expected) {
            // For example, actual "MPEG-4" starts with expected "mpeg".
            return actual.toLowerCase(Locale.ENGLISH).startsWith(expected.toLowerCase(Locale.ENGLISH));
        }
    };


    abstract boolean matches(@NotNull String actual, @NotNull String expected);
}

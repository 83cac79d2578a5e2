package com.dorlera.util;

/**
 * Argument checks shared by the media player classes.
 */
public final class Validator
{
    private Validator()
    {
    }

    /**
     * @param name  the name of the checked value, used in the message
     * @param value the value that must not be null
     * @throws IllegalArgumentException if <code>value</code> is null
     */
    public static void notNull(String name, Object value)
    {
        // Throws IllegalArgumentException, not NullPointerException, with the value's name in the
        // message, for example "Null: file".
        if (value == null)
        {
            throw new IllegalArgumentException("Null: " + name);
        }
    }
}

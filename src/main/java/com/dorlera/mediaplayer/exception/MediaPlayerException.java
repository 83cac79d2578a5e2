package com.dorlera.mediaplayer.exception;

/**
 * Unchecked failure of the media player or of its native component.
 */
public class MediaPlayerException extends RuntimeException
{
    public MediaPlayerException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying cause, such as a native failure, for the stack trace.
     */
    public MediaPlayerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

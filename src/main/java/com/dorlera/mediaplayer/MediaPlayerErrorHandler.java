package com.dorlera.mediaplayer;

/**
 * Callback for escalating unrecoverable failures of the media player system.
 */
public interface MediaPlayerErrorHandler
{
    /**
     * Called when an unrecoverable error in the media player system is in effect, such as when failures
     * indicate that a new media player cannot be successfully created.
     */
    public void escalateCriticalFailure(final Throwable cause);
}

/*
 * Checks that MediaPlayerProgIDProvider answers its two known keys with fixed strings, and that
 * any other key raises a RuntimeException whose message quotes the key.
 */
package com.dorlera.mediaplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MediaPlayerProgIDProviderTest
{
    @Test
    public void givesTheProgIDAndDLLVersionAndRefusesOtherKeys()
    {
        assertEquals("PearsonMediaPlayer.PearsonPlayer.3.4.4.1", MediaPlayerProgIDProvider.getValue("ProgID"));
        assertEquals("3.4.4", MediaPlayerProgIDProvider.getValue("DLLVersion"));
        try
        {
            MediaPlayerProgIDProvider.getValue("Version");
            // Reached only if no exception was thrown. AssertionError is not a RuntimeException,
            // so the catch below cannot swallow it.
            throw new AssertionError("an unknown key was answered");
        }
        catch (RuntimeException expected)
        {
            assertEquals("Key 'Version' doesn't exist!", expected.getMessage());
        }
    }
}

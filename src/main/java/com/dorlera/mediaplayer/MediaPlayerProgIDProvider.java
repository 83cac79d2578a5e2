/*
 * Static lookup of fixed native-library identifiers, filled once when the class loads; getValue
 * throws RuntimeException for any key not in the map, so a bad key fails at once.
 */
package com.dorlera.mediaplayer;

import java.util.HashMap;

public final class MediaPlayerProgIDProvider
{
    private static final HashMap<String, String> values = new HashMap<String, String>();
    
    static
    {
        values.put("ProgID", "PearsonMediaPlayer.PearsonPlayer.3.4.4.1");
        values.put("DLLVersion", "3.4.4");
    }
    
    private MediaPlayerProgIDProvider()
    {
    }
    
    public static String getValue(String key)
    {
        if (!values.containsKey(key))
            throw new RuntimeException("Key '" + key + "' doesn't exist!");
        return values.get(key);
    }
}

/*
 * Checks that every MediaImage constant loads through the default finder as an icon more than zero
 * pixels wide.
 */
package com.dorlera.mediaplayer.ui.resources;

import static org.junit.Assert.assertTrue;

import com.dorlera.mediaplayer.ui.resources.MediaImageResourceFinder.MediaImage;

import org.junit.Test;

public class MediaImageResourceFinderTest {
    @Test
    public void loadsEveryImage() {
        for (MediaImage image : MediaImage.values()) {
            // The constant's name is the failure message, so a failing run shows which image did
            // not load.
            assertTrue(image.name(), MediaImageResourceFinder.getDefault().getImage(image).getIconWidth() > 0);
        }
    }
}

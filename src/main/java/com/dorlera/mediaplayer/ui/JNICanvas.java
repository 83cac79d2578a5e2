/*
 * AWT canvas whose update calls paint directly, without clearing the background first.
 */
package com.dorlera.mediaplayer.ui;

import java.awt.Canvas;
import java.awt.Graphics;

public class JNICanvas extends Canvas {

    @Override
    public void update(Graphics g) {
      paint(g);
    }
}

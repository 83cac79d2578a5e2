/*
 * Tests that ComponentPositionLocator adds a canvas's offsets up through its parents to get its
 * location. The clip rectangle, in the canvas's own coordinates, covers only the part left visible
 * by an enclosing scroll viewport.
 */
package com.dorlera.mediaplayer.ui;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.Test;

public class ComponentPositionLocatorTest {
  @Test
  public void clipsToThePartThatAScrolledViewportShows() {
    JPanel view = new JPanel(null);
    view.setPreferredSize(new Dimension(400, 400));
    JPanel holder = new JPanel(new BorderLayout());
    holder.setBounds(50, 100, 100, 100);
    JNICanvas canvas = new JNICanvas();
    holder.add(canvas);
    view.add(holder);
    JScrollPane scrollPane = new JScrollPane(view);
    scrollPane.setSize(200, 200);
    // Nothing is shown on screen, so layout is run by hand so that the BorderLayout sizes the
    // canvas to fill the 100x100 holder before it is located.
    scrollPane.doLayout();
    holder.doLayout();
    // the viewport shows the view from y = 150: the upper half of the holder is scrolled away
    scrollPane.getViewport().setViewPosition(new Point(0, 150));

    Rectangle clip = new ComponentPositionLocator(canvas).getLocationInfo().getClipRect();
    // The holder spans y 100 to 200 in the view and the viewport starts at 150, so the lower 50
    // pixels stay visible: 50 down from the canvas's top, full width.
    assertEquals(new Rectangle(0, 50, 100, 50), clip);
  }

  @Test
  public void locatesAComponentAtAnOffsetInItsParent() {
    JPanel root = new JPanel(null);
    JPanel holder = new JPanel(null);
    holder.setBounds(50, 100, 100, 100);
    JNICanvas canvas = new JNICanvas();
    canvas.setBounds(10, 20, 30, 40);
    holder.add(canvas);
    root.add(holder);

    ComponentPositionLocator.LocationInfo info = new ComponentPositionLocator(canvas).getLocationInfo();
    // The holder's offset (50, 100) plus the canvas's own offset (10, 20) gives (60, 120).
    assertEquals(new Point(60, 120), info.getLocation());
    // With no viewport above it the whole 30x40 canvas is visible.
    assertEquals(new Rectangle(0, 0, 30, 40), info.getClipRect());
  }
}

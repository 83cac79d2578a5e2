package com.dorlera.mediaplayer.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Walks up the container hierarchy of a component until it reaches a Window and calculates the position of the
 * component with respect to that Window.  Scrolling offsets of enclosing viewports are taken into account, and the
 * clipping, that is to say what portion of the component is visible given the scrolling in place, is calculated too.
 */
public class ComponentPositionLocator {

  private static final Category LOG = Logger.getLogger(ComponentPositionLocator.class);

  private Component componentToLocate;



  /**
   * @param component a component to answer Rectangle based questions about.
   */
  public ComponentPositionLocator(Component component) {
    componentToLocate = component;
  }

  /**
   * Worked example: a component at (5,5) in a panel at (10,20) inside a Window at (100,100). The
   * loop adds every ancestor's location, giving (115,125). The Window's own offset is then
   * removed, giving (15,25).
   */
  public LocationInfo getLocationInfo() {
    Component parent = componentToLocate;
    LocationInfo locationInfo = new LocationInfo(componentToLocate.getBounds());
    Point rootPoint = new Point();
    Point parentLocation = null;

    // Walks outward and stops after the first Window, or at the topmost container if there is
    // none.
    while ((parent = parent.getParent()) != null) {
      parentLocation = parent.getLocation();
      if (parent instanceof JViewport) {
        // Clipping is adjusted before this parent's offset is added, so boundsRect is still in the
        // viewport's coordinates.
        locationInfo.adjustClipping((JViewport)parent);
      }

      if ((parent instanceof JScrollPane) ||
          (parent instanceof JRootPane)) {
        // offsets of scroll panes and root panes are collected and removed again at the end
        rootPoint.translate(parentLocation.x, parentLocation.y);
      }
      locationInfo.adjustLocation(parentLocation);

      if (parent instanceof Window) {
        break;
      }
    }
    // Removes the scroll-pane and root-pane offsets collected above.
    locationInfo.adjustLocation(new Point(-rootPoint.x, -rootPoint.y));
    // parentLocation now holds the last container visited, or null if the component has no parent.
    if (parentLocation != null) {
      // remove the offset of the outermost container reached
      locationInfo.adjustLocation(new Point(-parentLocation.x, -parentLocation.y));
    }
    return locationInfo;
  }

  /**
   * Contains position information about the component in the parent window and the exposed component in the containing parent objects
   */
  public static class LocationInfo {
    Point locationInWindow;
    Rectangle boundsRect;
    Rectangle clipRect;

    /**
     * clipRect starts at (0,0) with the component's full size, in the component's own coordinates,
     * meaning nothing is clipped yet.
     */
    LocationInfo(Rectangle source) {
      locationInWindow = source.getLocation();
      boundsRect = source.getBounds();
      clipRect = new Rectangle(source.getSize());
    }

    void adjustLocation(Point parentLocation) {
      locationInWindow.x += parentLocation.x;
      locationInWindow.y += parentLocation.y;

      Point location = boundsRect.getLocation();
      location.x += parentLocation.x;
      location.y += parentLocation.y;
      boundsRect.setLocation(location);
    }

    /**
     * Example: bounds x=0, width=100 and a view rect x=30, width=50 intersect at x=30, width=50.
     * clipRect.x grows by 30 and its width shrinks by 50.
     */
    void adjustClipping(JViewport viewport) {
      // take boundsRect out of the context of this view...
      Point viewLocation = viewport.getView().getLocation();
      boundsRect.x -= viewLocation.x;
      boundsRect.y -= viewLocation.y;
      Rectangle viewIntersection = viewport.getViewRect().intersection(boundsRect);

      // Each side of clipRect moves by exactly what the intersection trimmed from boundsRect.
      clipRect.x += viewIntersection.x - boundsRect.x;
      clipRect.y += viewIntersection.y - boundsRect.y;
      clipRect.width -= boundsRect.width - viewIntersection.width;
      clipRect.height -= boundsRect.height - viewIntersection.height;
      boundsRect = viewIntersection;

      // bring boundsRect back into the context above this View in the hierarchy
      boundsRect.x += viewLocation.x;
      boundsRect.y += viewLocation.y;
    }

    public Rectangle getClipRect() {
      return clipRect;
    }

    public Point getLocation() {
      return locationInWindow;
    }

    public Rectangle getBoundsRect() {
      return boundsRect;
    }
  }
}

/*
 * Records where a drag-and-drop ended: the target component, the drop point in that component's
 * coordinates and the drop action as a java.awt.dnd.DnDConstants value such as ACTION_COPY. All
 * three are set by the constructor and only read afterwards.
 */
package ro.dalvetec.exml.editor;

import java.awt.Component;
import java.awt.Point;

/**
 * Where a drop happened: the component, the point in it and the drop action.
 */
public class DropTargetInfo {

  /**
   * The component dropped on.
   */
  private final Component component;

  /**
   * The drop point, in the component.
   */
  private final Point location;

  /**
   * The drop action (the DnDConstants values).
   */
  private final int dropAction;

  /**
   * Constructor.
   *
   * @param component The component dropped on.
   * @param location The drop point, in the component.
   * @param dropAction The drop action.
   */
  public DropTargetInfo(Component component, Point location, int dropAction) {
    this.component = component;
    // The Point is kept by reference, and java.awt.Point is mutable, so changing it afterwards
    // changes what getLocation returns.
    this.location = location;
    this.dropAction = dropAction;
  }

  /**
   * @return The component dropped on.
   */
  public Component getComponent() {
    return component;
  }

  /**
   * @return The drop point, in the component.
   */
  public Point getLocation() {
    return location;
  }

  /**
   * @return The drop action.
   */
  public int getDropAction() {
    return dropAction;
  }
}

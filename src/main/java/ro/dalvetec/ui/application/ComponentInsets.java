/*
 * Gives grid bag insets built from a 3 pixel gap and returns a new Insets on every call, so one
 * caller's changes never reach another.
 */
package ro.dalvetec.ui.application;

import java.awt.Insets;

/**
 * The insets used to lay out components in a grid bag. Each call returns a new object that the
 * caller may change.
 */
public class ComponentInsets {

  /** The default gap between components. */
  private static final int GAP = 3;

  /**
   * Private constructor.
   */
  private ComponentInsets() {
    // Static access only.
  }

  /**
   * @return The default insets around a component.
   */
  public static Insets getDefaultInsets() {
    return new Insets(GAP, GAP, GAP, GAP);
  }

  /**
   * @return The standard insets of a row: a gap above, below and to the right.
   */
  public static Insets getStandardInsets() {
    return new Insets(GAP, 0, GAP, GAP);
  }

  /**
   * @return The insets of a label placed before its field.
   */
  public static Insets getLabelInsets() {
    // The right inset is twice the gap, 6 pixels, which keeps a label farther from its field than
    // the 3 pixel gap between other components.
    return new Insets(GAP, 0, GAP, 2 * GAP);
  }

  /**
   * @return The insets of a field placed after its label.
   */
  public static Insets getFieldInsets() {
    return new Insets(GAP, 0, GAP, 0);
  }
}

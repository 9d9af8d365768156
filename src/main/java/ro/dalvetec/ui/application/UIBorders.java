/*
 * Creates the empty padding borders of the dialogs by delegating to BorderFactory.
 */
package ro.dalvetec.ui.application;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The borders of the dialogs.
 */
public final class UIBorders {

  private UIBorders() {
  }

  /**
   * @return An empty border of the given insets.
   */
  public static Border createEmptyBorder(int top, int left, int bottom, int right) {
    // Insets are in pixels, in the order top, left, bottom, right.
    return BorderFactory.createEmptyBorder(top, left, bottom, right);
  }
}

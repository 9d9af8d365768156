/*
 * An EmptyBorder that takes one width in pixels and applies it to the top, left, bottom and right.
 */
package ro.dalvetec.ui;

import javax.swing.border.EmptyBorder;

/**
 * An empty border of the same width on every side.
 */
@SuppressWarnings("serial")
public class PaddingBorder extends EmptyBorder {

  /**
   * @param padding The width on every side, in pixels.
   */
  public PaddingBorder(int padding) {
    super(padding, padding, padding, padding);
  }
}

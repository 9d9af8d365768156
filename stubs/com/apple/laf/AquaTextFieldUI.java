/*
 * Stands in for the macOS JDK's Aqua text field UI (com.apple.laf, present only in macOS JDKs)
 * so the Aqua-specific subclass compiles everywhere: a basic text field UI whose background is
 * painted by paintBackgroundSafely, which a subclass may override.
 */
package com.apple.laf;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

/**
 * Aqua text field UI.
 */
public class AquaTextFieldUI extends BasicTextFieldUI {

  /**
   * The painter of the native background, <code>null</code> for a plain fill.
   */
  protected Object delegate;

  @Override
  protected void paintBackground(Graphics g) {
    paintBackgroundSafely(g);
  }

  /**
   * Paints the field background.
   *
   * @param g The graphics.
   */
  protected void paintBackgroundSafely(Graphics g) {
    JTextComponent c = getComponent();
    if (c != null && c.isOpaque()) {
      g.setColor(c.getBackground());
      g.fillRect(0, 0, c.getWidth(), c.getHeight());
    }
  }
}

package ro.dalvetec.exml.docking;

import com.jidesoft.swing.ContentContainer;

import java.awt.Graphics;

/**
 * Content container that ignores exceptions that may occur when painting.
 */
public class SafeContentContainer extends ContentContainer {
  /**
   * Paints this component.
   * @param g the graphics context used for painting
   */
  @Override
  protected void paintComponent(Graphics g) {
    // Catching Throwable also swallows Errors, so a failed paint leaves this area unpainted.
    try {
      super.paintComponent(g);
    } catch(Throwable t) {
      // Painting failures are ignored.
    }
  }
}

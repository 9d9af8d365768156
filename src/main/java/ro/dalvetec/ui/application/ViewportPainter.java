package ro.dalvetec.ui.application;

import java.awt.Graphics;

import javax.swing.JViewport;

/**
 * Interface that allows painting up to view borders.
 * 
 */
public interface ViewportPainter {

  /**
   * Paints the background of a viewport.
   * 
   * @param g Graphics.
   * @param view The viewport to paint.
   */
  public void paintBackground(Graphics g, JViewport view);
}

/*
 * Paints a one-pixel dotted outline around a component in the color given at construction, and
 * reserves one pixel on every side through both insets methods so the outline is not covered by
 * content.
 */
package ro.dalvetec.ui.application;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Draws a dashed border with a custom color.
 * 
 */
public class DashedBorder extends AbstractBorder {

  /**
   * The border color for the painting.
   */
  private Color borderColor;
  
  /**
   * Constructor
   * 
   * @param borderColor The border color.
   */
  public DashedBorder(Color borderColor) {
    super();
    this.borderColor = borderColor;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {    
    Graphics2D g2d = (Graphics2D) g;
    g2d.setColor(borderColor);    
    // A dash array of {1f} with phase zero gives alternating one-pixel dashes and one-pixel gaps.
    g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[]{1f}, 0.0f));
    // drawRect covers width+1 by height+1 pixels, so subtracting one keeps the outline inside the
    // given bounds.
    g2d.drawRect(x, y, width - 1, height - 1);
  }

  @Override
  public Insets getBorderInsets(Component c) {    
    return new Insets(1, 1, 1, 1);
  }

  @Override
  public Insets getBorderInsets(Component c, Insets insets) {  
    insets.bottom = 1;
    insets.right  = 1;
    insets.top = 1;
    insets.left  = 1;
    
    return insets;
  }
  
}

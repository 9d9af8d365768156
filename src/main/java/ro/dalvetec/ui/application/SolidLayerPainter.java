package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * A mono-color {@link LayeredHighlighter.LayerPainter}.
 * 
 */
public class SolidLayerPainter extends LayeredHighlighter.LayerPainter {
  /**
   * Identifies the layer on which the painter paints the highlight.
   */
  public enum HighlightLayer {
    /**
     * Highlight layer for painting the in place editing selection.
     */
    IN_PLACE_EDITING_HIGHLIGHT_LAYER,
    /**
     * Painting layer for priority highlights.
     */
    PRIORITY_HIGHLIGHT_LAYER,
    /**
     * Contextual painting layer.
     */
    CONTEXTUAL_HIGHLIGHT_LAYER,
    /**
     * Custom highlight layer.
     */
    CUSTOM_HIGHLIGHT_LAYER,
    /**
     * Results highlight layer.
     */
    RESULTS_HIGHLIGHT_LAYER;
  }
  
  /**
   * The color.
   */
  private Color color;

  /**
   * The layer is only stored and returned, never used while painting.
   */
  private final HighlightLayer layer;
  
  /**
   * Constructor.
   *
   * @param color The color.
   * @param layer   The layer on which the highlights are painted.
   */
  public SolidLayerPainter(Color color, HighlightLayer layer) {
    this.color = color;
    this.layer = layer;
  }
  
  /**
   * Gets color.
   * 
   * @return The color.
   */
  public Color getColor() {
    return color;
  }

  /**
   * Paint the difference between two points.
   *
   * @param      g the graphics context
   * @param      offs0 the starting model offset >= 0
   * @param      offs1 the ending model offset >= offs0
   * @param      bounds the bounding box of the view, which is not 
   *               necessarily the region to paint.
   * @param      c the editor
   */
  public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
    final Rectangle alloc = bounds.getBounds();
    try {
          // --- determine locations ---
      TextUI mapper = c.getUI();
      // Offsets outside the document throw BadLocationException, and then nothing is painted.
      Rectangle p0 = mapper.modelToView(c, offs0);
      Rectangle p1 = mapper.modelToView(c, offs1);
  
      // --- render ---
      Color color = this.getColor();
      
      // A null color falls back to the component's selection color.
      if (color == null) {
        g.setColor(c.getSelectionColor());
      }
      else {
        g.setColor(color);
      }
      // Equal y means both offsets lie on one line, and the union spans from p0 to p1.
      if (p0.y == p1.y) {
        // same line, render a rectangle
        Rectangle r = p0.union(p1);
        fillRectangle(g, r.x, r.y, r.width, r.height);
      } else {
        // different lines
        int p0ToMarginWidth = alloc.x + alloc.width - p0.x;
        // The first line is filled from p0 to the right edge of the allocation.
        fillRectangle(g, p0.x, p0.y, p0ToMarginWidth, p0.height);
        // The middle block is filled only when lines lie between the two. Example: p0.y=0 and
        // height 16 with p1.y=32 fills y=16 with height 16.
        if ((p0.y + p0.height) != p1.y) {
          fillRectangle(g, alloc.x, p0.y + p0.height, alloc.width, 
              p1.y - (p0.y + p0.height));
        }
        // The last line is filled from the left edge up to p1.x, so it stops where offs1 begins.
        fillRectangle(g, alloc.x, p1.y, (p1.x - alloc.x), p1.height);
      }
    } catch (BadLocationException e) {
      // can't render
    }
  }
  
  /**
   * Fill the given rectangle with the fixed color.
   *
   * @param g The graphics context
   * @param x The x acoordinate of the rectangle.
   * @param y The y acoordinate of the rectangle.
   * @param width The width of the rectangle.
   * @param height The height of the rectangle.
   */
  protected void fillRectangle(Graphics g, int x, int y, int width, int height) {
    g.fillRect(x, y, width, height);
  }
  
  /**
   * Paints the highlight of the part of the view between <code>offs0</code> and
   * <code>offs1</code>.
   *
   * {@inheritDoc}
   */
  public Shape paintLayer(Graphics g, int offs0, int offs1,
                          Shape bounds, JTextComponent c, View view) {
    // Returns the painted area, or null when the offsets cannot be mapped.
    Color color = this.getColor();
    
    if (color == null) {
      g.setColor(c.getSelectionColor());
    }
    else {
      g.setColor(color);
    }
    // When the range covers the whole view, the full allocation is filled without mapping any
    // offsets.
    if (offs0 == view.getStartOffset() &&
        offs1 == view.getEndOffset()) {
      Rectangle alloc;
      if (bounds instanceof Rectangle) {
        // A Rectangle passed as bounds is filled and returned as the same object.
        alloc = (Rectangle)bounds;
      }
      else {
        alloc = bounds.getBounds();
      }
      fillRectangle(g, alloc.x, alloc.y, alloc.width, alloc.height);
      return alloc;
    } else {
      // Should only render part of View.
      try {
          // --- determine locations ---
        Shape shape = view.modelToView(offs0, Position.Bias.Forward,
                                       offs1,Position.Bias.Backward,
                                       bounds);
        Rectangle r = (shape instanceof Rectangle) ? (Rectangle)shape :
        shape.getBounds();
        fillRectangle(g, r.x, r.y, r.width, r.height);
        return r;
      } catch (BadLocationException e) {
        // can't render
      }
    }
    // Only if exception
    return null;
  }
  
  /**
   * Sets the color of the painter.
   * 
   * @param color The color to set.
   */
  public void setColor(Color color) {
    this.color = color;
  }

  /**
   * Returns the layer on which the highlight is painted.
   * 
   * @return The layer.
   */
  public HighlightLayer getLayer() {
    return layer;
  }
}

/*
 * Paints a solid-color highlight in a chosen layer of a text page, handing the color and the layer
 * straight to SolidLayerPainter.
 */
package ro.dalvetec.exml.editor;

import java.awt.Color;

import ro.dalvetec.ui.application.SolidLayerPainter;

/**
 * Paints a highlight with a solid color in one of the highlight layers of a text page.
 */
public class LayerHighlightPainter extends SolidLayerPainter {

  /**
   * @param color The color.
   * @param layer The layer.
   */
  public LayerHighlightPainter(Color color, HighlightLayer layer) {
    super(color, layer);
  }
}

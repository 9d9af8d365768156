package ro.dalvetec.ecss.component.viewport;

import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * The part of an editor viewport that maps model offsets to view coordinates.
 */
public interface ViewportBase {

  /**
   * @param offset A model offset.
   * @return The rectangle of the offset in the view, or null when it is not laid out.
   */
  Rectangle modelToView(int offset);
}

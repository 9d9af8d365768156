/*
 * Paints the box of a node of an Author page that holds differences. The page's viewport is stored
 * with the base colors and focus flag.
 */
package ro.dalvetec.diff.ui.files;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.exml.view.graphics.Color;

/**
 * Paints the box of a node of an Author page that holds differences.
 */
public class ParentDiffHighlight extends DiffHighlight {

  /**
   * The view of the page.
   */
  private final TagModel viewport;

  /**
   * @param backgroundColor The background.
   * @param borderColor The border.
   * @param current <code>true</code> when the node holds the difference in focus.
   * @param viewport The view of the page.
   */
  public ParentDiffHighlight(Color backgroundColor, Color borderColor, boolean current, TagModel viewport) {
    // For this class the base class's current flag means that the node holds the difference in
    // focus.
    super(backgroundColor, borderColor, current);
    this.viewport = viewport;
  }

  /**
   * @return The view of the page.
   */
  public TagModel getViewport() {
    return viewport;
  }
}

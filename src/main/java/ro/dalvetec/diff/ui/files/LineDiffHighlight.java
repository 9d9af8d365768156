/*
 * Paints a difference over the lines of an Author page. It adds the page's selection model to the
 * colors and focus flag kept by the base class.
 */
package ro.dalvetec.diff.ui.files;

import ro.dalvetec.ecss.extensions.api.AuthorSelectionModel;
import ro.dalvetec.exml.view.graphics.Color;

/**
 * Paints a difference over the lines of an Author page; the selection is painted over it.
 */
public class LineDiffHighlight extends DiffHighlight {

  /**
   * The selection of the page.
   */
  private final AuthorSelectionModel selectionModel;

  /**
   * @param backgroundColor The background.
   * @param borderColor The border.
   * @param current <code>true</code> for the difference in focus.
   * @param selectionModel The selection of the page.
   */
  public LineDiffHighlight(Color backgroundColor, Color borderColor, boolean current, AuthorSelectionModel selectionModel) {
    super(backgroundColor, borderColor, current);
    // The selection model is stored as given and only handed back by the getter.
    this.selectionModel = selectionModel;
  }

  /**
   * @return The selection of the page.
   */
  public AuthorSelectionModel getSelectionModel() {
    return selectionModel;
  }
}

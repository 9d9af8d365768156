/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the CSS stylesheet of an Author page. Without the CSS engine it gives the default styles and
 * the attribute display filter of the document type.
 */
package ro.dalvetec.ecss.css;

import ro.dalvetec.ecss.extensions.api.attributes.AuthorAttributesDisplayFilter;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.layout.ViewContext;

/**
 * The CSS stylesheet of an Author page.
 */
public class Stylesheet {

  private final StylesManager stylesManager = new StylesManager();
  private AuthorAttributesDisplayFilter attributesDisplayFilter;

  /**
   * @param node A node.
   * @return Its styles.
   */
  public Styles getStyles(AuthorNode node) {
    return stylesManager.getStyles(node);
  }

  /**
   * @return The filter of the attributes shown, may be null.
   */
  public AuthorAttributesDisplayFilter getAttributesDisplayFilter() {
    return attributesDisplayFilter;
  }

  /**
   * @param filter The filter of the attributes shown.
   */
  public void setAttributesDisplayFilter(AuthorAttributesDisplayFilter filter) {
    this.attributesDisplayFilter = filter;
  }

  /**
   * Computes the styles again, for example after the CSS changed.
   *
   * @param context The view context.
   */
  public void updateStyles(ViewContext context) {
    context.setRelayoutNeeded(true);
  }
}

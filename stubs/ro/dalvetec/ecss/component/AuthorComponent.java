/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the editing component of an Author page, giving its styles and highlights.
 */
package ro.dalvetec.ecss.component;

import ro.dalvetec.ecss.css.StylesManager;
import ro.dalvetec.ecss.highlight.HighlightManager;

/**
 * The editing component of an Author page.
 */
public class AuthorComponent {

  private final StylesManager styleManager = new StylesManager();
  private final HighlightManager highlightManager = new HighlightManager();

  /** @return The CSS styles manager. */
  public StylesManager getStyleManager() {
    return styleManager;
  }

  /** @return The highlights manager. */
  public HighlightManager getHighlightManager() {
    return highlightManager;
  }

  /** @return The CSS stylesheet of the document; without the engine there is none. */
  public ro.dalvetec.ecss.css.Stylesheet getStylesheet() {
    return null;
  }

  /** @return The controller of the edited document; without the engine there is none. */
  public ro.dalvetec.ecss.extensions.api.AuthorDocumentController getController() {
    return null;
  }
}

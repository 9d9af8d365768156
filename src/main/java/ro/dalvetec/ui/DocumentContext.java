package ro.dalvetec.ui;

import java.net.URL;

/**
 * The document a dialog edits values for, used to resolve relative locations and editor
 * variables.
 */
public interface DocumentContext {

  /**
   * @return The location of the document, <code>null</code> if it has none.
   */
  URL getDocumentLocation();
}

package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * Where the results of a find come from: the searched document.
 */
public interface FindResultsSource {

  /**
   * @return The location of the searched document.
   */
  URL getSourceLocation();
}

/*
 * Declares what a document source offers: its location, its content type, a reader of the content
 * and extra query parameters for its requests; only the last has a default, so the other three
 * must be implemented.
 */
package ro.dalvetec.document;

import java.net.URL;
import java.util.Map;

import ro.dalvetec.basic.io.NonCloseableReader;

/**
 * Describes a document: where it is, its content type, and a reader of its content.
 */
public interface Descriptor {
  /**
   * @return The location of the document, may be <code>null</code>.
   */
  URL getEditorLocation();

  /**
   * @return The content type of the document (for example "text/xml").
   */
  String getContentType();

  /**
   * @return A reader of the content, <code>null</code> when it cannot be read.
   */
  NonCloseableReader createReader();

  /**
   * @return Query parameters added to the requests made for the document, may be
   *         <code>null</code>.
   */
  default Map<String, String> getCustomQueryParameters() {
    // null means no extra parameters; an implementation overrides this to add some.
    return null;
  }
}

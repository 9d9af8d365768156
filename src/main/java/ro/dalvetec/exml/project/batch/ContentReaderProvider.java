package ro.dalvetec.exml.project.batch;

import java.net.URL;

import ro.dalvetec.basic.io.NonCloseableReader;

/**
 * Gives the content to validate for a document, instead of reading it from its location.
 */
public interface ContentReaderProvider {

  /**
   * @param url The document location.
   * @return The content, or null to read it from the location.
   */
  NonCloseableReader getReader(URL url);
}

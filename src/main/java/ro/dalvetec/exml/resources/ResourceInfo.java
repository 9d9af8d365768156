package ro.dalvetec.exml.resources;

import java.io.IOException;
import java.io.Reader;

/**
 * A resource an operation reads: its system ID, content type and content.
 */
public interface ResourceInfo {

  /**
   * @return The system ID.
   */
  String getSystemID();

  /**
   * @return The content type, for example "text/xml".
   */
  String getContentType();

  /**
   * @return A reader over the content.
   * @throws IOException When the content cannot be read.
   */
  Reader getReader() throws IOException;
}

package ro.dalvetec.exml.resource;

import java.io.IOException;
import java.io.Reader;

/**
 * The content of a resource with the system ID it is known by.
 */
public interface ResourceContent {

  /**
   * @return A reader over the content.
   *
   * @throws IOException If the content cannot be read.
   */
  Reader getReader() throws IOException;

  /**
   * @return The system ID of the resource.
   */
  String getSystemId();
}

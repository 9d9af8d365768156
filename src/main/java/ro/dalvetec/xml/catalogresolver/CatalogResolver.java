/*
 * Callback through which the application supplies content held outside the resource, such as
 * unsaved editor text. A null reader tells the caller to read the resource itself.
 */
package ro.dalvetec.xml.catalogresolver;

import java.io.Reader;
import java.net.URL;

/**
 * Gives the content of a resource when something other than the resource itself holds it
 * (like an open editor with unsaved changes).
 */
public interface CatalogResolver {
  /**
   * @param systemId The resource.
   * @return A reader over its content, <code>null</code> to read the resource itself.
   */
  Reader openReader(URL systemId);

  /**
   * Same as {@link #openReader(URL)}.
   *
   * @param systemId The resource.
   * @return A reader over its content, <code>null</code> to read the resource itself.
   */
  default Reader getReader(URL systemId) {
    // Because this only delegates, an implementation needs to override only openReader.
    return openReader(systemId);
  }
}

package ro.dalvetec.exml.editor;

import java.io.Reader;

/**
 * Gives the content of a resource when the application holds it (for example an open editor with
 * unsaved changes), so it is read from there rather than from its location.
 */
public interface ReaderProvider {
  /**
   * @param systemId The location of the resource.
   * @return A reader over its content, <code>null</code> to read it from its location.
   */
  Reader getReader(String systemId);
}

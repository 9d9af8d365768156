package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * An interface for an editor provider.
 */
public interface EditorProvider {
  
  /**
   * Get the editor instance for the given edited URL.
   *
   * @param url The editor edited URL.
   * @return The editor instance.
   */
  public EditorInstance getEditorForURL(URL url);
  
  /**
   * Get the current editor instance for the given edited URL.
   * 
   * @param url The edited URL.
   * @param create <code>true</code> to create the editor if needed.
   * @return The editor instance.
   */
  public EditorInstance getEditorForURL(URL url, boolean create);
}

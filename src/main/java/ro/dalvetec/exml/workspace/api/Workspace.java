package ro.dalvetec.exml.workspace.api;

import java.io.IOException;
import java.net.URL;

/**
 * The documents of the application, as plugins work with them: open, save, close, delete.
 */
public interface Workspace {

  /**
   * @param url The document.
   *
   * @return <code>true</code> if it opened.
   */
  boolean open(URL url);

  /**
   * @param url The document.
   * @param framework The framework to open it with, <code>null</code> to detect it.
   *
   * @return <code>true</code> if it opened.
   */
  boolean open(URL url, String framework);

  /**
   * @param url The document.
   * @param framework The framework to open it with, <code>null</code> to detect it.
   * @param viewMode The page to show it in (Text, Author...), <code>null</code> for the default.
   *
   * @return <code>true</code> if it opened.
   */
  boolean open(URL url, String framework, String viewMode);

  /**
   * Saves all the open documents.
   */
  void saveAll();

  /**
   * @param url A resource to delete.
   *
   * @throws IOException If it cannot be deleted.
   */
  void delete(URL url) throws IOException;

  /**
   * @param url An open document.
   *
   * @return <code>true</code> if it closed.
   */
  boolean close(URL url);

  /**
   * @return <code>true</code> if all the documents closed.
   */
  boolean closeAll();

  /**
   * Shows the resource again in the Project view.
   *
   * @param url The resource.
   */
  void refreshInProject(URL url);
}

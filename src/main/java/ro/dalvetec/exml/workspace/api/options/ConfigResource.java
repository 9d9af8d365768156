package ro.dalvetec.exml.workspace.api.options;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * A file or folder of a configuration (for example the templates folder of a framework), wherever
 * it is kept.
 */
public interface ConfigResource {

  /**
   * @return The file or folder name.
   */
  String getName();

  /**
   * @return <code>true</code> for a folder.
   */
  boolean isFolder();

  /**
   * @return The entries of a folder.
   * @throws IOException When the folder cannot be read.
   */
  Iterator<ConfigResource> listEntries() throws IOException;

  /**
   * @return The content of a file.
   * @throws IOException When the file cannot be read.
   */
  InputStream openStream() throws IOException;
}

package ro.dalvetec.net.protocol;

import java.io.IOException;
import java.util.List;

/**
 * A URL connection to a folder that can list the folder's entries.
 */
public interface FileBrowsingConnection {
  /**
   * @return The entries of the folder.
   * @throws IOException When the folder cannot be listed.
   */
  List<FolderEntryDescriptor> listFolder() throws IOException;
}

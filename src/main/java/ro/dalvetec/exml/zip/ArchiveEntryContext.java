package ro.dalvetec.exml.zip;

import java.io.File;

/**
 * An archive browser that also tells where a new entry goes: the folder selected in the archive
 * and the name of the selected entry.
 */
public interface ArchiveEntryContext extends ArchiveBrowser {

  /**
   * @return The selected folder of the archive (the parent folder when an entry is selected),
   *         <code>null</code> when nothing is selected.
   */
  File getFolder();

  /**
   * @return The name of the selected entry, <code>null</code> when a folder or nothing is
   *         selected.
   */
  String getFileName();
}

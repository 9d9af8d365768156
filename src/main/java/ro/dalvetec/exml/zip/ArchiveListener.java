package ro.dalvetec.exml.zip;

import java.net.URL;

import net.java.truevfs.access.TFile;

/**
 * Listener interface for listening the status of the zip.
 */
public interface ArchiveListener {
  
  /**
   * Action that is performed when an zip file is modified.
   * 
   * @param zipFile The zip file that was modified.
   */
  public void zipEntryModified(TFile zipFile);
  
  /**
   * Action that is performed when an archive is closed.
   * 
   * @param archiveLocation The archive location.
   */
  public void archiveClosed(URL archiveLocation);
}

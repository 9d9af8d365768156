/*
 * Implements ArchiveBrowser with no behavior: both open methods report failure, every getter
 * returns null, and the action, paste and close callbacks do nothing.
 */
package ro.dalvetec.exml.zip;

import java.net.URL;

import ro.dalvetec.exml.editor.opener.FileOpener;

public class NullArchiveBrowserHost implements ArchiveBrowser {

  @Override
  public boolean openArchive(URL toOpen) {
    // Always false, so callers treat the open as failed.
    return false;
  }

  @Override
  public boolean openArchive(URL toOpen, boolean closeCurrentArchive) {
    return false;
  }

  @Override
  public ZipTreeController getArchiveBrowserTree() {
    // Callers must check for null before using the tree.
    return null;
  }

  @Override
  public void actionStarted() {
    
  }

  @Override
  public void actionFinished() {
    
  }

  @Override
  public FileOpener getFileOpener() {
    return null;
  }

  @Override
  public Object getHostComponent() {
    return null;
  }

  @Override
  public URL getArchiveRootURL() {
    return null;
  }

  @Override
  public void paste() {
    
  }

  @Override
  public void closeArchiveBrowser() {
    
  }

}

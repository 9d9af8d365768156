package ro.dalvetec.exml.zip;

import java.io.CharConversionException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.java.truevfs.access.TFile;
import net.java.truevfs.access.TVFS;
import net.java.truevfs.kernel.spec.FsSyncException;
import net.java.truevfs.kernel.spec.FsSyncWarningException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a file output stream whose content is copied into an archive on close.
 */
public abstract class ArchiveFileOutputStream extends FileOutputStream {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ArchiveFileOutputStream.class.getName());

  /**
   * If the flag is false, the archives will be umounted
   * without commit operation.
   */
  protected boolean commitEnabled = true;
  
  /**
   * The output stream is open.
   */
  private boolean open;
  
  /**
   * Target File
   */
  private final File targetFile;

  /**
   * Archive file
   */
  private final TFile archive;

  /**
   * Constructor.
   * 
   * @param targetFile target file
   * @param archive archive file
   * @throws FileNotFoundException if the target file cannot be opened for writing.
   */
  public ArchiveFileOutputStream(final File targetFile, final TFile archive) throws FileNotFoundException {
    // Bytes go to a plain file first and reach the archive only when the stream is closed.
    super(targetFile);
    this.open = true;
    this.targetFile = targetFile;
    this.archive = archive;
  }

  /**
   * Disable/enable the commit operation used in the umount.
   * Must be used before the close() method. 
   *
   * @param commitEnabled <code>true</code> to enable the commit.
   */
  public void setCommitEnabled(boolean commitEnabled) {
    // Read only by close, so changing it afterwards has no effect.
    this.commitEnabled = commitEnabled;
  }

  /**
   * Commit for the archives.
   * 
   * @return <code>true</code> if the target file was copied into the archive.
   */
  private boolean commitArchive() throws IOException {
    boolean committed = false;
    if (this.commitEnabled) {
      try {
        TFile.cp(targetFile, archive);
        committed = true;
      } catch (CharConversionException cce) {
        // Names the entry inside its enclosing archive, or the archive itself when it has no
        // enclosing entry.
        String enclEntryName = archive.getEnclEntryName();
        enclEntryName = (enclEntryName != null) ? enclEntryName : archive.getName();
        throw EncodingExceptions.createException(enclEntryName, cce);
      }
    }     
    
    // The temporary file is removed after copying, and also when commit is disabled, which
    // discards what was written.
    targetFile.delete();
    return committed;
  }

  /**
   * Close the stream.
   */
  @Override
  public void close() throws IOException {
    if (open) {
      // Cleared first so a second close does nothing, even if this one failed.
      open = false;
      
      boolean committed = false;
      try {
        super.close();
        committed = commitArchive();
      } finally {
        // Unmount runs even when closing or copying throws. The last-modified time is updated only
        // after a successful copy.
        unmountArchive(committed);
      }
    }
  }

  /**
   * Umount the archive files.
   */
  protected void unmountArchive(boolean committed) throws IOException {
    try {
      // Unmounts every mounted archive, not only this one. Sync failures are logged, and after a
      // successful copy those that may have lost data (not mere warnings) are thrown as well.
      TVFS.umount();
      if (committed) {
        // Update the last modified time
        ArchiveUtilHolder.getArchiveUtil().updateLastModified(archive);
      } 
    } catch (FsSyncException e) {
      logger.error(String.valueOf(e), e);
      if (committed && !(e instanceof FsSyncWarningException)) {
        throw e;
      }
    }
  }
}

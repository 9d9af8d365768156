/*
 * Stateless singleton that passes each query on to the archive utility ArchiveUtilHolder returns
 * at call time, so whichever utility is installed there when the call runs gives the answer.
 */
package ro.dalvetec.exml.zip;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * What the searches need to know about archives: which files are archives or entries of one, and
 * the URL of an entry. It hands on to the archive utility of the application.
 */
public class ArchiveSupport {

  /**
   * The instance.
   */
  private static final ArchiveSupport INSTANCE = new ArchiveSupport();

  /**
   * Private constructor.
   */
  private ArchiveSupport() {
  }

  /**
   * @return The instance.
   */
  public static ArchiveSupport getInstance() {
    return INSTANCE;
  }

  /**
   * @param file A file.
   *
   * @return <code>true</code> if its extension is that of a known archive type.
   */
  public boolean hasArchiveExtension(File file) {
    return ArchiveUtilHolder.getArchiveUtil().hasArchiveExtension(file);
  }

  /**
   * @param file A file.
   *
   * @return <code>true</code> if it is an entry of an archive.
   */
  public boolean isArchiveEntry(File file) {
    return ArchiveUtilHolder.getArchiveUtil().isArchiveEntry(file);
  }

  /**
   * @param file An entry of an archive.
   *
   * @return Its URL, <code>zip:ARCHIVE!/ENTRY</code>.
   *
   * @throws MalformedURLException If the URL cannot be made.
   */
  public URL archiveFileToURL(File file) throws MalformedURLException {
    // A MalformedURLException from the utility reaches the caller unchanged.
    return ArchiveUtilHolder.getArchiveUtil().archiveFileToURL(file);
  }
}

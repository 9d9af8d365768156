package ro.dalvetec.net.protocol;

/**
 * An entry of a folder listed through a {@link FileBrowsingConnection}.
 */
public class FolderEntryDescriptor {
  /**
   * The absolute location of the entry; the location of a folder ends with "/".
   */
  private final String absolutePath;

  /**
   * Constructor.
   *
   * @param absolutePath The absolute location of the entry, ending with "/" for a folder.
   */
  public FolderEntryDescriptor(String absolutePath) {
    this.absolutePath = absolutePath;
  }

  /**
   * @return The absolute location of the entry; the location of a folder ends with "/".
   */
  public String getAbsolutePath() {
    return absolutePath;
  }

  /**
   * @return <code>true</code> if the entry is a folder.
   */
  public boolean isFolder() {
    return absolutePath.endsWith("/");
  }

  @Override
  public String toString() {
    return absolutePath;
  }
}

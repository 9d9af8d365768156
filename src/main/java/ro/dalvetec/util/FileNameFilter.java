package ro.dalvetec.util;

/**
 * A filter of file names.
 */
public interface FileNameFilter {

  /**
   * @param fileName The file name.
   * @return <code>true</code> if the name is accepted.
   */
  boolean accept(String fileName);
}

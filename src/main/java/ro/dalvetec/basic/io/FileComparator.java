/*
 * Comparator over the file names alone; parent folders play no part, so files with the same name
 * in different folders compare equal.
 */
package ro.dalvetec.basic.io;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case; names equal but for case are ordered with case.
 */
public class FileComparator implements Comparator<File> {

  /**
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(File f1, File f2) {
    int result = f1.getName().compareToIgnoreCase(f2.getName());
    // Case only breaks ties: "A.xml" and "a.xml" are equal ignoring case, and then 'A' (65) before
    // 'a' (97) puts "A.xml" first.
    return result != 0 ? result : f1.getName().compareTo(f2.getName());
  }
}

/*
 * Sorts directories before files, then by name ignoring case. Exact case breaks only ties, so "A"
 * comes before "a".
 */
package ro.dalvetec.io;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files with the directories first, then by name (ignoring case, then by case).
 */
public class FileComparator implements Comparator<File> {

  @Override
  public int compare(File f1, File f2) {
    boolean d1 = f1.isDirectory();
    boolean d2 = f2.isDirectory();
    if (d1 != d2) {
      return d1 ? -1 : 1;
    }
    int c = f1.getName().compareToIgnoreCase(f2.getName());
    return c != 0 ? c : f1.getName().compareTo(f2.getName());
  }
}

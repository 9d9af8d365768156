/*
 * Defines the single order used for the entries of compared directories, so that both trees are
 * listed and paired in the same sequence.
 */
package ro.dalvetec.diff.ui.dirs;

import java.io.File;
import java.util.Comparator;

/**
 * The order of the entries of a compared directory: directories first, then by name, ignoring
 * case first.
 */
public final class FileSorting {

  /**
   * Directories before files, then by name (case-insensitive, then case-sensitive).
   */
  public static final Comparator<File> fileComparator = (f1, f2) -> {
    boolean d1 = f1.isDirectory();
    boolean d2 = f2.isDirectory();
    if (d1 != d2) {
      return d1 ? -1 : 1;
    }
    int result = f1.getName().compareToIgnoreCase(f2.getName());
    // Names that differ only by case are ordered case-sensitively, so "B" sorts before "b".
    return result != 0 ? result : f1.getName().compareTo(f2.getName());
  };

  private FileSorting() {
  }
}

/*
 * Decides which directories a walk enters: with no patterns all do; otherwise a directory passes
 * if it or an ancestor matches, or if it lies on the way to a multi-segment match, so for
 * "important/latest" the directory ".../important" is still entered.
 */
package ro.dalvetec.find.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the directories matched by one of the include patterns (a name or a path such as
 * {@code "important/latest"}), those inside a matched directory, and those on the way to a match;
 * files always pass.
 */
public class IncludeDirsFilter implements FileFilter {

  private final NamePatterns patterns;

  /**
   * Constructor.
   *
   * @param pattern The comma-separated directory patterns.
   */
  public IncludeDirsFilter(String pattern) {
    patterns = new NamePatterns(pattern, false);
  }

  @Override
  public boolean accept(File file) {
    if (!file.isDirectory() || patterns.isEmpty()) {
      return true;
    }
    return patterns.matchesPath(file) || patterns.mayMatchBelow(file);
  }
}

/*
 * Rejects directories matched by the comma-separated patterns, compared without case. Because
 * matchesPath also tries runs ending at an ancestor, every directory below an excluded one is
 * rejected too, for example "/p/.git/objects" for ".git".
 */
package ro.dalvetec.find.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * Rejects the directories matched by one of the exclude patterns (a name such as {@code ".git"} or
 * a path); files always pass.
 */
public class ExcludeDirsFilter implements FileFilter {

  private final NamePatterns patterns;

  /**
   * Constructor.
   *
   * @param pattern The comma-separated directory patterns, for example {@code ".svn,.git"}.
   */
  public ExcludeDirsFilter(String pattern) {
    patterns = new NamePatterns(pattern, false);
  }

  @Override
  public boolean accept(File file) {
    return !file.isDirectory() || patterns.isEmpty() || !patterns.matchesPath(file);
  }
}

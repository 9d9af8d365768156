/*
 * Lets directories through untouched and, when patterns were given, keeps only files whose whole
 * name matches a single-segment pattern, with case compared as the constructor's flag says; with
 * no patterns every file passes.
 */
package ro.dalvetec.find.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose name matches one of the include patterns; directories always pass.
 */
public class IncludeFilesFilter implements FileFilter {

  private final NamePatterns patterns;

  /**
   * Constructor.
   *
   * @param pattern The comma-separated name patterns, for example {@code "*.xml,*.json"}.
   * @param caseSensitive <code>true</code> to match the case of the names.
   */
  public IncludeFilesFilter(String pattern, boolean caseSensitive) {
    patterns = new NamePatterns(pattern, caseSensitive);
  }

  @Override
  public boolean accept(File file) {
    return file.isDirectory() || patterns.isEmpty() || patterns.matchesName(file.getName());
  }
}

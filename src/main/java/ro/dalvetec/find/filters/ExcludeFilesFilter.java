/*
 * Rejects files whose whole name matches one single-segment pattern, compared without case;
 * patterns holding a separator never match here, and with no patterns every file passes.
 */
package ro.dalvetec.find.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * Rejects the files whose name matches one of the exclude patterns; directories always pass.
 */
public class ExcludeFilesFilter implements FileFilter {

  private final NamePatterns patterns;

  /**
   * Constructor.
   *
   * @param pattern The comma-separated name patterns, for example {@code "*.jpg"}.
   */
  public ExcludeFilesFilter(String pattern) {
    patterns = new NamePatterns(pattern, false);
  }

  @Override
  public boolean accept(File file) {
    return file.isDirectory() || !patterns.matchesName(file.getName());
  }
}

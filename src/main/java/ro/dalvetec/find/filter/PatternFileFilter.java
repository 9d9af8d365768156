/*
 * Accepts a file whose bare name matches a single-segment pattern, or otherwise whose path, made
 * relative to the root when one is given, matches a run of pattern segments through NamePatterns.
 */
package ro.dalvetec.find.filter;

import java.io.File;
import java.io.FileFilter;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.find.filters.NamePatterns;

/**
 * Accepts the files whose name, or path relative to a root folder, matches one of a list of
 * wildcard patterns (<code>"*.xml, conf/*.xpr"</code>).
 */
public class PatternFileFilter implements FileFilter {

  private final NamePatterns patterns;
  private final File root;

  /**
   * @param patternList The comma-separated patterns.
   * @param root The folder the paths are relative to, may be <code>null</code>.
   */
  public PatternFileFilter(String patternList, File root) {
    // Names are compared case-sensitively except on Windows.
    this.patterns = new NamePatterns(patternList, !PlatformDetector.isWin());
    this.root = root;
  }

  @Override
  public boolean accept(File file) {
    if (file == null) {
      return false;
    }
    if (patterns.matchesName(file.getName())) {
      return true;
    }
    File relative = file;
    // Without a root, or when no relative path comes back, the file's own path is matched.
    if (root != null) {
      String path = FileSystemUtil.getRelativePath(root.getAbsolutePath(), file.getAbsolutePath());
      if (path != null) {
        relative = new File(path);
      }
    }
    return patterns.matchesPath(relative);
  }
}

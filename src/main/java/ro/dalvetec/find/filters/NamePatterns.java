/*
 * Parses the text of an include or exclude field into patterns, each an array of compiled
 * per-segment wildcard regexes, and answers three questions for the file filters: does a bare name
 * match a one-segment pattern, does a run of segments in a directory's absolute path match a whole
 * pattern, and could a deeper directory still match. Paths are split the same way as patterns, on
 * any run of '/' or '\'.
 */
package ro.dalvetec.find.filters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A comma-separated list of wildcard patterns ({@code *} any characters, {@code ?} one character),
 * as typed in the include/exclude filter fields, for example {@code "*.xml, *.json"}. A pattern may
 * hold several path segments separated by '/' or the platform separator
 * ({@code "reports*}{@code /json-rep*"}).
 */
public class NamePatterns {

  /**
   * The patterns, each split in its path segments.
   */
  private final List<Pattern[]> patterns = new ArrayList<>();

  /**
   * Constructor.
   *
   * @param patternList The comma-separated pattern list.
   * @param caseSensitive <code>true</code> to match the case of the names.
   */
  public NamePatterns(String patternList, boolean caseSensitive) {
    if (patternList != null) {
      for (String token : patternList.split(",")) {
        String p = token.trim();
        if (!p.isEmpty()) {
          // Runs of separators count as one and the empty segments from a leading or trailing
          // separator are skipped, so "/conf//x/" gives the segments conf and x; a token with only
          // separators adds no pattern.
          String[] segments = p.split("[/\\\\]+");
          List<Pattern> compiled = new ArrayList<>();
          for (String segment : segments) {
            if (!segment.isEmpty()) {
              compiled.add(toRegex(segment, caseSensitive));
            }
          }
          if (!compiled.isEmpty()) {
            patterns.add(compiled.toArray(new Pattern[0]));
          }
        }
      }
    }
  }

  /**
   * @return <code>true</code> if no pattern was given.
   */
  public boolean isEmpty() {
    return patterns.isEmpty();
  }

  /**
   * @param name A file name.
   * @return <code>true</code> if one of the single-segment patterns matches the whole name.
   */
  public boolean matchesName(String name) {
    for (Pattern[] p : patterns) {
      if (p.length == 1 && p[0].matcher(name).matches()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param file A directory.
   * @return <code>true</code> if a pattern matches a run of consecutive segments of the path,
   *         ending at the directory itself or at one of its ancestors.
   */
  public boolean matchesPath(File file) {
    String[] segments = segments(file);
    for (Pattern[] p : patterns) {
      for (int end = segments.length; end >= p.length; end--) {
        if (matchesAt(p, segments, end - p.length, p.length)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * @param file A directory.
   * @return <code>true</code> if the last segments of the directory path match the first
   *         segments of a multi-segment pattern, so a sub-directory may still match it.
   */
  public boolean mayMatchBelow(File file) {
    String[] segments = segments(file);
    for (Pattern[] p : patterns) {
      for (int len = 1; len < p.length && len <= segments.length; len++) {
        if (matchesAt(p, segments, segments.length - len, len)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean matchesAt(Pattern[] p, String[] segments, int from, int len) {
    for (int i = 0; i < len; i++) {
      if (!p[i].matcher(segments[from + i]).matches()) {
        return false;
      }
    }
    return true;
  }

  private static String[] segments(File file) {
    return file.getAbsolutePath().split("[/\\\\]+");
  }

  private static Pattern toRegex(String wildcard, boolean caseSensitive) {
    StringBuilder regex = new StringBuilder();
    for (char ch : wildcard.toCharArray()) {
      if (ch == '*') {
        regex.append(".*");
      } else if (ch == '?') {
        regex.append('.');
      } else {
        // Each plain character is quoted by itself, so symbols in a name such as "a+b.xml" are
        // literal; the caller's matches() needs the regex to cover the whole segment.
        regex.append(Pattern.quote(String.valueOf(ch)));
      }
    }
    return Pattern.compile(regex.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  }
}

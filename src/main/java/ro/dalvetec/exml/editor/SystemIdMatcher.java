/*
 * Decides whether a document's system ID matches a rule's file pattern. "*" matches every
 * document, even one with a null ID.
 */
package ro.dalvetec.exml.editor;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.find.pattern.StringMatcher;

/**
 * Matches the system ID of a document against the file name pattern of a document type rule.
 */
public final class SystemIdMatcher {

  /**
   * Not instantiated.
   */
  private SystemIdMatcher() {
  }

  /**
   * @param systemID The document system ID, with no query, may be <code>null</code>.
   * @param pattern The file name pattern of the rule: <code>*</code> for any document; a pattern
   * with a <code>/</code> is matched against the whole location, any other one against the file
   * name.
   *
   * @return <code>true</code> if the document matches.
   */
  public static boolean matchesSystemId(String systemID, String pattern) {
    if ("*".equals(pattern)) {
      return true;
    }
    // A null ID is matched as empty text. A non-null ID goes through URLUtil.uncorrect first.
    String value = systemID != null ? URLUtil.uncorrect(systemID) : "";
    // An empty or null pattern matches only an empty value.
    if (pattern == null || pattern.isEmpty()) {
      return value.isEmpty();
    }
    // A pattern with no slash is matched against the file name alone, so "*.md" checked against
    // "file:/d/a.md" compares "a.md". When no file name is extracted, the whole value is used.
    if (pattern.indexOf('/') == -1) {
      String fileName = URLUtil.extractFileName(value);
      value = fileName != null ? fileName : value;
    }
    return new StringMatcher(pattern, false, false, false).matches(value);
  }
}

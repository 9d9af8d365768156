/*
 * Indexes project resources by file name so they can be looked up by exact name or by a wildcard
 * pattern, with names compared ignoring case. Each name is lower-cased with the root locale and
 * maps to an insertion-ordered set of URLs, so the same URL added twice is kept once and lookups
 * return URLs in the order they were first added. All methods are synchronized on the cache, so
 * adding, removing and looking up from several threads see one consistent map.
 */
package ro.dalvetec.exml.project.resourcecache.cache;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.dalvetec.basic.util.URLUtil;

/**
 * The resources of a project, indexed by file name (names compared ignoring case).
 */
public class ResourceCache {

  /**
   * The resources, by lower-case file name.
   */
  private final Map<String, Set<URL>> byName = new LinkedHashMap<String, Set<URL>>();

  /**
   * @param resource A resource to index.
   */
  public synchronized void addResource(URL resource) {
    // Resources whose URL yields no file name are not indexed, and removeResource then has nothing
    // to drop for them.
    String name = URLUtil.extractFileName(resource);
    if (name != null) {
      // The root locale keeps lower-casing independent of the default locale, so the same name
      // always lands on the same key.
      byName.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new LinkedHashSet<URL>()).add(resource);
    }
  }

  /**
   * @param resource A resource to drop from the index.
   */
  public synchronized void removeResource(URL resource) {
    String name = URLUtil.extractFileName(resource);
    Set<URL> set = name != null ? byName.get(name.toLowerCase(Locale.ROOT)) : null;
    if (set != null) {
      set.remove(resource);
      // An emptied set is dropped so that findByPattern never walks a key that no longer holds any
      // resource.
      if (set.isEmpty()) {
        byName.remove(name.toLowerCase(Locale.ROOT));
      }
    }
  }

  /**
   * @param fileName A file name.
   * @return The resources of that name, in the order they were added.
   */
  public synchronized List<URL> findByName(String fileName) {
    Set<URL> set = fileName != null ? byName.get(fileName.toLowerCase(Locale.ROOT)) : null;
    // A new list is returned each time, so callers may change it without touching the index; an
    // unknown or null name gives an empty list.
    return set != null ? new ArrayList<URL>(set) : new ArrayList<URL>();
  }

  /**
   * @param pattern A file name pattern where "*" stands for any characters and "?" for one.
   * @return The resources whose names match.
   */
  public synchronized List<URL> findByPattern(String pattern) {
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toLowerCase(Locale.ROOT).toCharArray()) {
      // Every literal character is quoted, so characters such as "." match only themselves; for
      // example "a?.xml" becomes "\Qa\E.\Q.\E\Qx\E\Qm\E\Ql\E". A null pattern throws
      // NullPointerException at the toLowerCase call.
      regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    }
    Pattern p = Pattern.compile(regex.toString());
    List<URL> result = new ArrayList<URL>();
    for (Map.Entry<String, Set<URL>> e : byName.entrySet()) {
      // matches() must cover the whole lower-case key, so "*.xsd" matches "main.xsd" but not
      // "main.xsd.bak".
      if (p.matcher(e.getKey()).matches()) {
        result.addAll(e.getValue());
      }
    }
    return result;
  }
}

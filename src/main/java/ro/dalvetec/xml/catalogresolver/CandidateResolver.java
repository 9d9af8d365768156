/*
 * Lets a caller look up, by file name, the documents a reference may point to. Because it is a
 * functional interface, a lambda supplies resolve, while pattern lookup and availability have
 * defaults that mean "no matches" and "always usable".
 */
package ro.dalvetec.xml.catalogresolver;

import java.net.URL;
import java.util.List;

/**
 * Finds the documents a reference by file name (an S1000D data module code) may point to.
 */
@FunctionalInterface
public interface CandidateResolver {
  /**
   * @param dmc     The file name referenced.
   * @param baseUrl The location of the referencing document.
   * @return The documents of that name, the best first; empty when none.
   */
  List<URL> resolve(String dmc, URL baseUrl);

  /**
   * @param pattern    A file name pattern ("*" for any characters).
   * @param baseUrl    The location of the referencing document.
   * @param digitPart  The issue number wanted, <code>null</code> for any.
   * @param letterPart The language part wanted, <code>null</code> for any.
   * @return The documents whose names match; empty when none.
   */
  default List<URL> resolveAll(String pattern, URL baseUrl, String digitPart, String letterPart) {
    // Without an override, pattern lookups find nothing, whatever the issue and language filters.
    return List.of();
  }

  /**
   * @return <code>true</code> if the resolver can look names up now.
   */
  default boolean isAvailable() {
    // Without an override, the resolver always counts as usable.
    return true;
  }
}

/*
 * Flattens entries that may each hold several ';'-separated locations into one array of trimmed,
 * non-empty locations.
 */
package ro.dalvetec.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for arrays of strings.
 */
public class StringArrayUtil {

  private StringArrayUtil() {
  }

  /**
   * Splits the entries of an array of locations: an entry may hold several locations separated
   * by ';'. The locations are trimmed and the empty ones dropped.
   *
   * @param values The entries, may be <code>null</code>.
   * @return The locations, an empty array for <code>null</code>.
   */
  public static String[] split(String[] values) {
    List<String> result = new ArrayList<>();
    if (values != null) {
      for (String value : values) {
        if (value != null) {
          // {" a;b ", null, ";;c"} gives {"a", "b", "c"}; the order of entries and of the parts
          // within each entry is kept, and duplicates stay.
          for (String part : value.split(";")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
              result.add(trimmed);
            }
          }
        }
      }
    }
    return result.toArray(new String[0]);
  }
}

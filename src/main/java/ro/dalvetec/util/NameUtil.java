/*
 * Collects the names of a list's non-null items into a set, then counts up a numeric suffix until
 * the candidate is not in that set. deriveUniqueName always adds " - N", starting at 1.
 * makeUniqueName keeps the name when it is free and otherwise adds " (N)", starting at 2.
 */
package ro.dalvetec.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes names that no item of a list uses yet.
 */
public final class NameUtil {

  /**
   * Gives the name of an item.
   *
   * @param <T> The type of the items.
   */
  public interface NameProvider<T> {
    /**
     * @param item An item.
     *
     * @return Its name.
     */
    String getName(T item);
  }

  private NameUtil() {
  }

  /**
   * @param baseName The name of an item another one is derived from.
   * @param items The items whose names must not be used.
   * @param provider Gives their names.
   * @param <T> The type of the items.
   *
   * @return "baseName - 1", or the first "baseName - N" no item uses.
   */
  public static <T> String deriveUniqueName(String baseName, List<T> items, NameProvider<T> provider) {
    Set<String> used = names(items, provider);
    int i = 1;
    // With "A - 1" and "A - 2" in use, the loop stops at 3 and gives "A - 3"; the base name itself
    // is never returned, even when it is free.
    while (used.contains(baseName + " - " + i)) {
      i++;
    }
    return baseName + " - " + i;
  }

  /**
   * @param name A name.
   * @param items The items whose names must not be used.
   * @param provider Gives their names.
   * @param <T> The type of the items.
   *
   * @return The name itself when no item uses it, else "name (N)" with the first N free.
   */
  public static <T> String makeUniqueName(String name, List<T> items, NameProvider<T> provider) {
    Set<String> used = names(items, provider);
    if (!used.contains(name)) {
      return name;
    }
    // The count starts at 2 because the bare name counts as the first; with "Doc" and "Doc (2)" in
    // use, the result is "Doc (3)".
    int i = 2;
    while (used.contains(name + " (" + i + ")")) {
      i++;
    }
    return name + " (" + i + ")";
  }

  /**
   * @return The names of the items.
   */
  private static <T> Set<String> names(List<T> items, NameProvider<T> provider) {
    Set<String> used = new HashSet<>();
    if (items != null) {
      for (T item : items) {
        // Null items are skipped, and a null list gives an empty set, so any name is free.
        if (item != null) {
          used.add(provider.getName(item));
        }
      }
    }
    return used;
  }
}

/*
 * Static helpers that decide whether option values count as equal; OptionsMap uses equalValues to
 * drop change events whose value did not really change. Arrays are compared item by item through
 * reflection. Persistent objects of the same class are compared field by field across their class
 * chain. Everything else is compared with equals.
 */
package ro.dalvetec.options;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Compares option values: plain values by equality and by text, arrays by content, persistent
 * objects field by field (their non persistent fields left out).
 */
public class OptionValues {
  /**
   * Private constructor.
   */
  private OptionValues() {
  }

  /**
   * Compares a stored value with a value in text form (as read from a file).
   *
   * @param value The value.
   * @param text  The text.
   * @return <code>true</code> if they stand for the same value.
   */
  public static boolean valuesEqual(Object value, String text) {
    // Two nulls match, and exactly one null does not.
    if (value == null || text == null) {
      return value == null && text == null;
    }
    // The text fallback matches a stored Integer 12 with "12", or Boolean.TRUE with "true".
    return value.equals(text) || String.valueOf(value).equals(text);
  }

  /**
   * Compares two arrays of option values.
   *
   * @param a            The first array.
   * @param b            The second array.
   * @param orderMatters <code>true</code> if the items must be in the same order.
   * @return <code>true</code> if they hold equal values.
   */
  public static boolean areEqual(Object[] a, Object[] b, boolean orderMatters) {
    // Also covers the case where both arrays are null.
    if (a == b) {
      return true;
    }
    if (a == null || b == null || a.length != b.length) {
      return false;
    }
    if (orderMatters) {
      for (int i = 0; i < a.length; i++) {
        if (!equalValues(a[i], b[i])) {
          return false;
        }
      }
      return true;
    }
    // Without order, each item of b can match at most one item of a, so duplicates count: {x, x,
    // y} and {x, y, y} differ.
    boolean[] used = new boolean[b.length];
    for (Object x : a) {
      boolean found = false;
      for (int j = 0; j < b.length && !found; j++) {
        if (!used[j] && equalValues(x, b[j])) {
          used[j] = true;
          found = true;
        }
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares two option values. Persistent objects of the same class are compared by their
   * persistent fields, arrays by content.
   *
   * @param a The first value.
   * @param b The second value.
   * @return <code>true</code> if they are equal.
   */
  public static boolean equalValues(Object a, Object b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    if (a.getClass().isArray() && b.getClass().isArray()) {
      // Works for primitive and object arrays alike because Array.get boxes the items. So an int[]
      // {1, 2} equals an Integer[] {1, 2}, but not a long[] {1, 2}, since Integer 1 and Long 1
      // differ.
      int n = Array.getLength(a);
      if (n != Array.getLength(b)) {
        return false;
      }
      for (int i = 0; i < n; i++) {
        if (!equalValues(Array.get(a, i), Array.get(b, i))) {
          return false;
        }
      }
      return true;
    }
    // Only a persistent object of exactly the same class is compared field by field; an instance
    // of a subclass falls through to equals.
    if (a instanceof PersistentObject && a.getClass() == b.getClass()) {
      String[] skip = ((PersistentObject) a).getNotPersistentFieldNames();
      // The skip list of a is applied to both objects, since they share one class.
      Set<String> skipped = skip != null ? new HashSet<String>(Arrays.asList(skip)) : new HashSet<String>();
      for (Class<?> c = a.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
        for (Field f : c.getDeclaredFields()) {
          int mod = f.getModifiers();
          if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || skipped.contains(f.getName())) {
            continue;
          }
          try {
            f.setAccessible(true);
            if (!equalValues(f.get(a), f.get(b))) {
              return false;
            }
          } catch (ReflectiveOperationException | RuntimeException e) {
            // If any field cannot be read reflectively, the whole comparison falls back to equals.
            return a.equals(b);
          }
        }
      }
      return true;
    }
    return a.equals(b);
  }
}

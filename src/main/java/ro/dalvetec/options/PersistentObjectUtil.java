/*
 * Two recursive walks over option values. isPersistent accepts leaf types directly and descends
 * into arrays, collections and maps, rejecting the whole value as soon as one element fails.
 * deepClone copies containers element by element but hands PersistentObject and
 * SerializableLinkedHashMap values to their own clone methods.
 */
package ro.dalvetec.options;

import java.io.File;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells which values can be stored in the options and clones them deeply.
 */
public final class PersistentObjectUtil {

  /**
   * No instances.
   */
  private PersistentObjectUtil() {
  }

  /**
   * @param value A value.
   * @return <code>true</code> if the options can store the value: <code>null</code>, a text, a
   *         number, a boolean, a character, a URL, a file, an enum constant, a persistent object, or
   *         an array, list or map of such values.
   */
  public static boolean isPersistent(Object value) {
    if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
        || value instanceof Character || value instanceof URL || value instanceof File || value instanceof Enum
        || value instanceof PersistentObject) {
      return true;
    }
    if (value.getClass().isArray()) {
      // An array of primitives, such as int[], can hold only primitive values, so it is accepted
      // without looking at its elements.
      if (value.getClass().getComponentType().isPrimitive()) {
        return true;
      }
      // Example: an Object[] holding a string and a plain new Object() fails at index 1, because a
      // plain Object matches none of the accepted types.
      for (int i = 0; i < Array.getLength(value); i++) {
        if (!isPersistent(Array.get(value, i))) {
          return false;
        }
      }
      return true;
    }
    if (value instanceof Collection) {
      for (Object item : (Collection<?>) value) {
        if (!isPersistent(item)) {
          return false;
        }
      }
      return true;
    }
    if (value instanceof Map) {
      // An entry passes only if both its key and its value pass.
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        if (!isPersistent(e.getKey()) || !isPersistent(e.getValue())) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * @param value A value.
   * @return A deep clone of the value: persistent objects, arrays, lists and maps are copied with
   *         their contents; the values that cannot change are returned as they are.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static Object deepClone(Object value) {
    // This test comes before the List and Map branches, so a SerializableList, being a
    // PersistentObject, is copied by its own clone and is not rebuilt as an ArrayList.
    if (value instanceof PersistentObject) {
      return ((PersistentObject) value).clone();
    }
    if (value instanceof SerializableLinkedHashMap) {
      return ((SerializableLinkedHashMap) value).clone();
    }
    if (value != null && value.getClass().isArray()) {
      int n = Array.getLength(value);
      // The copy keeps the runtime component type, so a String[] is copied into a String[].
      // Primitive arrays work too, because Array.get boxes each element and Array.set unboxes it.
      Object copy = Array.newInstance(value.getClass().getComponentType(), n);
      for (int i = 0; i < n; i++) {
        Array.set(copy, i, deepClone(Array.get(value, i)));
      }
      return copy;
    }
    if (value instanceof List) {
      // Any other List comes back as an ArrayList, whatever its original class.
      List copy = new ArrayList();
      for (Object item : (List) value) {
        copy.add(deepClone(item));
      }
      return copy;
    }
    if (value instanceof Map) {
      // Any other Map comes back as a LinkedHashMap, which keeps the source's iteration order;
      // keys are deep-cloned as well as values.
      Map copy = new LinkedHashMap();
      for (Map.Entry e : ((Map<?, ?>) value).entrySet()) {
        copy.put(deepClone(e.getKey()), deepClone(e.getValue()));
      }
      return copy;
    }
    // Everything else, including null, strings, numbers and enum constants, is returned as the
    // same reference.
    return value;
  }
}

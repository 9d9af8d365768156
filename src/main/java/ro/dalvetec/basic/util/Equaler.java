/*
 * Equality checks that treat null as a value: two nulls are equal, null and non-null are not. The
 * Object form compares object arrays element by element, nested ones too, and the CharSequence
 * form compares characters, so a String and a StringBuilder holding the same text are equal.
 */
package ro.dalvetec.basic.util;

import java.util.Arrays;

/**
 * Null safe equality checks.
 */
public class Equaler {
  /**
   * Private constructor.
   */
  private Equaler() {
  }

  /**
   * Compares two objects, either of which may be <code>null</code>. Arrays are compared by content.
   *
   * @param o1 The first object.
   * @param o2 The second object.
   * @return <code>true</code> if both are <code>null</code> or they are equal.
   */
  public static boolean verifyEquals(Object o1, Object o2) {
    if (o1 == o2) {
      return true;
    }
    if (o1 == null || o2 == null) {
      return false;
    }
    // Only Object arrays; primitive arrays such as int[] fall through to equals and compare by
    // identity.
    if (o1 instanceof Object[] && o2 instanceof Object[]) {
      return Arrays.deepEquals((Object[]) o1, (Object[]) o2);
    }
    return o1.equals(o2);
  }

  /**
   * Compares two character sequences by content.
   *
   * @param s1 The first sequence.
   * @param s2 The second sequence.
   * @return <code>true</code> if both are <code>null</code> or they hold the same characters.
   */
  public static boolean verifyEquals(CharSequence s1, CharSequence s2) {
    if (s1 == s2) {
      return true;
    }
    // Different lengths fail at once, before any character is read.
    if (s1 == null || s2 == null || s1.length() != s2.length()) {
      return false;
    }
    for (int i = 0; i < s1.length(); i++) {
      if (s1.charAt(i) != s2.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares two namespaces, where <code>null</code> and the empty string both mean "no namespace".
   *
   * @param ns1 The first namespace.
   * @param ns2 The second namespace.
   * @return <code>true</code> if they are the same namespace.
   */
  public static boolean verifyNamespaceEquals(String ns1, String ns2) {
    // The arguments are strings, so the more specific CharSequence overload is chosen; e.g. null
    // and the empty string compare equal.
    return verifyEquals(ns1 == null ? "" : ns1, ns2 == null ? "" : ns2);
  }
}

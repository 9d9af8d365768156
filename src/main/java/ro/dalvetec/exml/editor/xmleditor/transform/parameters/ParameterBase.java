/*
 * Describes a named parameter with a value, a description and a compare key, and supplies the
 * comparator used to sort parameters by name.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.parameters;

import java.util.Comparator;

/**
 * A named parameter with a value and a description.
 */
public interface ParameterBase {

  /**
   * Orders parameters by name, ignoring case first, then by case; parameters with no name come
   * first.
   */
  Comparator<ParameterBase> PARAM_NAME_COMPARATOR = (p1, p2) -> {
    String n1 = p1 != null ? p1.getName() : null;
    String n2 = p2 != null ? p2.getName() : null;
    // A null parameter and a parameter with a null name both count as unnamed and sort first. Two
    // unnamed ones compare equal.
    if (n1 == null || n2 == null) {
      return n1 == n2 ? 0 : (n1 == null ? -1 : 1);
    }
    // Case-insensitive order decides first and case-sensitive order breaks ties, so "abc" sorts
    // before "Abd" and "ABC" sorts before "abc".
    int result = n1.compareToIgnoreCase(n2);
    return result != 0 ? result : n1.compareTo(n2);
  };

  /**
   * @return The name.
   */
  String getName();

  /**
   * @return The description.
   */
  String getDescription();

  /**
   * @return The value, <code>null</code> if not set.
   */
  String getValue();

  /**
   * @return The key under which two parameters count as the same.
   */
  String getCompareKey();
}

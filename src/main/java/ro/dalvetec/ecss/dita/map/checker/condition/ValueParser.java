/*
 * Splits a profiling attribute value into value lists keyed by group, scanning it once from left
 * to right. Plain tokens go under the attribute name. A token that runs straight into '(' names a
 * group; the group's text up to the next ')' is parsed again with the same separator, and its
 * values are appended under that name. joinValues turns CIValue lists back into text.
 */
package ro.dalvetec.ecss.dita.map.checker.condition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import ro.dalvetec.contentcompletion.xml.CIGroupValue;
import ro.dalvetec.contentcompletion.xml.CIValue;

/**
 * Parses the values of a DITA profiling attribute. Values are separated by the separator of the
 * attribute (white space by default); DITA 1.3 grouped values <code>group(v1 v2)</code> are kept
 * under their group name, the other values under the attribute name. For example
 * <code>product="basic os(linux win)"</code> gives {product=[basic], os=[linux, win]}.
 */
public final class ValueParser {

  private ValueParser() {
  }

  /**
   * Parses an attribute value.
   *
   * @param attrName The attribute name, the key of the values that are not in a group.
   * @param value The attribute value.
   * @param separator The separator of the values, null or blank for white space.
   * @param domains The profiling attributes in effect; a group whose name is one of them is kept
   *          under that name. May be null.
   * @return The values by group, in the order they appear; null for a null value.
   */
  public static LinkedHashMap<String, List<String>> parse(String attrName, String value, String separator,
      Set<String> domains) {
    // Groups left without values are dropped here.
    return parseAll(attrName, value, separator, domains, false);
  }

  /**
   * Parses an attribute value.
   *
   * @param attrName The attribute name, the key of the values that are not in a group.
   * @param value The attribute value.
   * @param separator The separator of the values, null or blank for white space.
   * @param domains The profiling attributes in effect. May be null.
   * @param keepEmptyGroups <code>true</code> to keep a group that has no value, with an empty list.
   * @return The values by group, in the order they appear; null for a null value.
   */
  public static LinkedHashMap<String, List<String>> parseAll(String attrName, String value, String separator,
      Set<String> domains, boolean keepEmptyGroups) {
    if (value == null) {
      return null;
    }
    LinkedHashMap<String, List<String>> result = new LinkedHashMap<>();
    // A null, empty or blank separator means any white-space character separates values; otherwise
    // the separator is matched as a whole string.
    boolean whitespace = separator == null || separator.trim().isEmpty();
    int len = value.length();
    int i = 0;
    while (i < len) {
      // Skip separators.
      if (isSeparator(value, i, separator, whitespace)) {
        // White space is skipped one character at a time and a custom separator by its full
        // length, so ", " advances by 2.
        i += whitespace ? 1 : separator.length();
        continue;
      }
      int start = i;
      // A token ends at a separator, at '(' or at the end of the value. With a separator before
      // the parenthesis, as in "os (a)", os becomes a plain value and a is filed under an empty
      // group name.
      while (i < len && value.charAt(i) != '(' && !isSeparator(value, i, separator, whitespace)) {
        i++;
      }
      String token = value.substring(start, i);
      if (i < len && value.charAt(i) == '(') {
        // A group: its values run up to the closing parenthesis.
        int close = value.indexOf(')', i);
        String inner = close == -1 ? value.substring(i + 1) : value.substring(i + 1, close);
        i = close == -1 ? len : close + 1;
        String group = token.trim();
        // Repeated groups merge, so "os(a) os(b)" gives os=[a, b], and the group keeps the
        // position of its first appearance.
        List<String> groupValues = result.computeIfAbsent(group, k -> new ArrayList<>());
        // The inner text is parsed with the group name as the attribute name, so its plain values
        // come back under that name; every inner list is appended to the group.
        LinkedHashMap<String, List<String>> innerValues = parseAll(group, inner, separator, domains, false);
        for (List<String> vs : innerValues.values()) {
          groupValues.addAll(vs);
        }
        // An empty group such as "os()" is removed unless keepEmptyGroups is set, in which case
        // os=[] stays; a group already filled by an earlier occurrence is not empty and so is
        // kept.
        if (groupValues.isEmpty() && !keepEmptyGroups) {
          result.remove(group);
        }
      } else if (!token.isEmpty()) {
        // Plain values keep order and duplicates, so "a b a" gives attr=[a, b, a].
        result.computeIfAbsent(attrName, k -> new ArrayList<>()).add(token);
      }
    }
    return result;
  }

  private static boolean isSeparator(String value, int i, String separator, boolean whitespace) {
    // In white-space mode one character is tested; otherwise the separator must start exactly at
    // index i.
    return whitespace ? Character.isWhitespace(value.charAt(i)) : value.startsWith(separator, i);
  }

  /**
   * @param values Allowed values.
   * @return The values joined with ", "; a group value is written <code>group(value)</code>.
   */
  public static String joinValues(List<CIValue> values) {
    StringBuilder sb = new StringBuilder();
    if (values != null) {
      for (CIValue v : values) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        // A CIGroupValue without a group name is written as a plain value, and a null or empty
        // list gives an empty string.
        if (v instanceof CIGroupValue && ((CIGroupValue) v).getGroupName() != null) {
          sb.append(((CIGroupValue) v).getGroupName()).append('(').append(v.getValue()).append(')');
        } else {
          sb.append(v.getValue());
        }
      }
    }
    return sb.toString();
  }
}

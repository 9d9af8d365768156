/*
 * Turns seven search fields into one XPath string. buildXPath starts with a descendant step for
 * the element, then adds a predicate for the text and another for the attribute, each built by
 * condition. When case is ignored, condition wraps the node in translate() and lowercases the
 * value, and literal quotes the value so that any quote characters in it survive. The fields are
 * fixed at construction, so one builder always yields the same expression.
 */
package ro.dalvetec.ecss.component.xpath;

/**
 * Builds the XPath that finds elements by name, by their text and by an attribute value. The text
 * and the value are compared with an operator ("contains", "equals", "not contains"), case aside
 * when asked.
 */
public class ElementXPathBuilder {

  /** The operator: the text holds the value. */
  public static final String CONTAINS = "contains";
  /** The operator: the text is the value. */
  public static final String EQUALS = "equals";
  /** The operator: the text does not hold the value. */
  public static final String NOT_CONTAINS = "not contains";

  /** The upper case letters, for the case-insensitive comparisons. */
  private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /** The lower case letters. */
  private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";

  /** The element name, empty or <code>null</code> for any element. */
  private final String elementName;
  /** The text of the element, empty or <code>null</code> for any. */
  private final String elementText;
  /** The operator of the text. */
  private final String textOperator;
  /** The attribute name, empty or <code>null</code> for none. */
  private final String attributeName;
  /** The attribute value, empty or <code>null</code> for any. */
  private final String attributeValue;
  /** The operator of the value. */
  private final String valueOperator;
  /** <code>true</code> to compare case aside. */
  private final boolean ignoreCase;

  /**
   * Constructor.
   *
   * @param elementName The element name, empty for any element.
   * @param elementText The text of the element, empty for any.
   * @param textOperator The operator of the text.
   * @param attributeName The attribute name, empty for none.
   * @param attributeValue The attribute value, empty for any.
   * @param valueOperator The operator of the value.
   * @param ignoreCase <code>true</code> to compare case aside.
   */
  public ElementXPathBuilder(String elementName, String elementText, String textOperator,
      String attributeName, String attributeValue, String valueOperator, boolean ignoreCase) {
    this.elementName = elementName;
    this.elementText = elementText;
    this.textOperator = textOperator;
    this.attributeName = attributeName;
    this.attributeValue = attributeValue;
    this.valueOperator = valueOperator;
    this.ignoreCase = ignoreCase;
  }

  /**
   * @return The XPath, like <code>//p[@id = 'b']</code>.
   */
  public String buildXPath() {
    StringBuilder sb = new StringBuilder("//");
    sb.append(isEmpty(elementName) ? "*" : elementName.trim());
    if (!isEmpty(elementText)) {
      // "." tests the string value of the element itself, so text in its descendants counts too.
      sb.append('[').append(condition(".", elementText, textOperator)).append(']');
    }
    if (!isEmpty(attributeName)) {
      String attr = "@" + attributeName.trim();
      // With no value, the predicate only asks that the attribute exist: name id with a blank
      // value gives //p[@id], and value b with EQUALS gives //p[@id = 'b']. A value given without
      // an attribute name is ignored.
      sb.append('[').append(isEmpty(attributeValue) ? attr : condition(attr, attributeValue, valueOperator))
          .append(']');
    }
    return sb.toString();
  }

  /**
   * @return The comparison of a node with a value.
   */
  private String condition(String node, String value, String operator) {
    String left = ignoreCase ? lower(node) : node;
    String right = literal(ignoreCase ? value.toLowerCase() : value);
    // Any operator other than EQUALS or NOT_CONTAINS, null included, falls through to contains.
    // With ignoreCase, text Foo and CONTAINS this gives contains(translate(., 'A..Z', 'a..z'),
    // 'foo').
    if (EQUALS.equals(operator)) {
      return left + " = " + right;
    } else if (NOT_CONTAINS.equals(operator)) {
      return "not(contains(" + left + ", " + right + "))";
    }
    return "contains(" + left + ", " + right + ")";
  }

  /**
   * @return The expression of the node in lower case.
   */
  private static String lower(String node) {
    // Only the 26 ASCII letters are mapped; all other characters are left as they are.
    return "translate(" + node + ", '" + UPPER + "', '" + LOWER + "')";
  }

  /**
   * @return The value as an XPath string literal (with concat() when it holds both quotes).
   */
  static String literal(String value) {
    // Picks the quote that does not occur in the value. When both occur, it splits the value at
    // each apostrophe, so a'b"c becomes concat('a', "'", 'b"c').
    if (value.indexOf('\'') < 0) {
      return "'" + value + "'";
    } else if (value.indexOf('"') < 0) {
      return "\"" + value + "\"";
    }
    return "concat('" + value.replace("'", "', \"'\", '") + "')";
  }

  /**
   * @return <code>true</code> for <code>null</code> or blank text.
   */
  private static boolean isEmpty(String s) {
    // Blank text counts as empty, so a value made only of spaces adds no predicate.
    return s == null || s.trim().isEmpty();
  }
}

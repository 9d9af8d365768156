/*
 * Collects the values entered for an operation's parameters together with their kinds, keyed by
 * parameter name. RefactoringProcessor passes the non-null values on as stylesheet parameters.
 */
package ro.dalvetec.exml.xmlrefactory.command;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values given to the parameters of a refactoring operation.
 */
public class XRParameterValues {

  private final Map<String, String> values = new LinkedHashMap<>();
  private final Map<String, XRParameterType> types = new LinkedHashMap<>();

  /**
   * @param name The name of a parameter.
   * @param type Its kind of value.
   * @param value The value.
   */
  public void addValue(String name, XRParameterType type, String value) {
    // Both maps are written together so each name always has a type. Adding a name again replaces
    // its value and type but keeps its first position in the order.
    values.put(name, value);
    types.put(name, type);
  }

  /**
   * @param name The name of a parameter.
   *
   * @return Its value, or <code>null</code>.
   */
  public String getValue(String name) {
    return values.get(name);
  }

  /**
   * @param name The name of a parameter.
   *
   * @return Its kind of value, or <code>null</code>.
   */
  public XRParameterType getType(String name) {
    return types.get(name);
  }

  /**
   * @return The values, by parameter name.
   */
  public Map<String, String> getValues() {
    // A read-only view, not a copy, so it reflects values added later; an unknown name reads as
    // null.
    return Collections.unmodifiableMap(values);
  }
}

/*
 * Describes one mode of an Author action: the operation class to run, the XPath condition under
 * which it applies, and named arguments. The arguments are kept in a LinkedHashMap, so they stay
 * in the order they were added. The constructor copies the given map, but getArguments returns the
 * live map, so callers can change a mode's arguments in place. clone gives the copy its own
 * argument map.
 */
package ro.dalvetec.ecss.persistance;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.options.PersistentObject;

/**
 * One mode of an Author action: the operation it runs, the XPath condition under which it runs
 * and the operation arguments.
 */
public class ActionModePO implements PersistentObject, Cloneable {

  private String operationClass;
  private String xpathCondition;
  private Map<String, Object> arguments = new LinkedHashMap<>();

  /**
   * Constructor.
   */
  public ActionModePO() {
  }

  /**
   * @param operationClass The class name of the operation.
   * @param xpathCondition The XPath condition, "true()" for always.
   * @param arguments The operation arguments, by name.
   */
  public ActionModePO(String operationClass, String xpathCondition, Map<String, ?> arguments) {
    this.operationClass = operationClass;
    this.xpathCondition = xpathCondition;
    if (arguments != null) {
      // Copying keeps the mode's arguments separate from the caller's map. A null map leaves the
      // arguments empty.
      this.arguments.putAll(arguments);
    }
  }

  /** @return The class name of the operation. */
  public String getOperationClass() {
    return operationClass;
  }

  /** @return The XPath condition. */
  public String getXpathCondition() {
    return xpathCondition;
  }

  /** @return The operation arguments, by name. */
  public Map<String, Object> getArguments() {
    return arguments;
  }

  @Override
  public Object clone() {
    try {
      ActionModePO c = (ActionModePO) super.clone();
      // Only the map is duplicated. Its values are shared, so a mutable argument value is still
      // common to the original and the clone.
      c.arguments = new LinkedHashMap<>(arguments);
      return c;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}

/*
 * Holds named attributes in a HashMap that starts empty; unset names read as null.
 */
package ro.dalvetec.exml.workspace.impl.editing.context.session;

import java.util.HashMap;
import java.util.Map;

/**
 * The editing context used by a validation that has none from an open editor: an empty set of
 * attributes.
 */
public class DefaultEditingSessionContext {

  private final Map<String, Object> attributes = new HashMap<>();

  /**
   * @param name An attribute.
   *
   * @return Its value, or <code>null</code>.
   */
  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  /**
   * @param name An attribute.
   * @param value Its value.
   */
  public void setAttribute(String name, Object value) {
    // Setting a name again replaces its value, and a null value reads the same as an unset one.
    attributes.put(name, value);
  }
}

package ro.dalvetec.exml.editor.context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The editor context given to the parameter dialogs: properties of the current editor
 * (such as the selected element or the current file) that a parameter value may refer to.
 */
public class ParameterEditorContext {

  /**
   * The properties, by name.
   */
  private final Map<String, String> properties = new LinkedHashMap<>();

  /**
   * @param name The property name.
   * @param value The value.
   */
  public void setProperty(String name, String value) {
    properties.put(name, value);
  }

  /**
   * @param name The property name.
   * @return The value, <code>null</code> if not set.
   */
  public String getProperty(String name) {
    return properties.get(name);
  }

  /**
   * @return The properties, by name.
   */
  public Map<String, String> getProperties() {
    return properties;
  }
}

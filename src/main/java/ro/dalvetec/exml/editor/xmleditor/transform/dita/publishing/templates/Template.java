/*
 * Holds a publishing template while it is edited: a fixed type, a changeable name and description,
 * parameter values kept in the order they were first set, and a list of resource locations. The
 * parameter map and resource list are handed out directly, so callers can change the template
 * through them. setParameter is the way to drop a parameter, by passing a null value.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A DITA publishing template being edited: its type, name and description, the transformation
 * parameters it sets and the resources (CSS, images) it brings.
 */
public class Template {

  /**
   * The kind of template.
   */
  private final TemplateType type;
  /**
   * The name of the template.
   */
  private String name;
  /**
   * The description of the template.
   */
  private String description = "";
  /**
   * The parameters the template sets, by name.
   */
  private final Map<String, String> parameters = new LinkedHashMap<>();
  /**
   * The locations of the resources of the template.
   */
  private final List<String> resources = new ArrayList<>();

  /**
   * @param type The kind of template.
   * @param name The name of the template.
   */
  public Template(TemplateType type, String name) {
    // The type cannot change after construction. The description starts as an empty string rather
    // than null.
    this.type = type;
    this.name = name;
  }

  /**
   * @return The kind of template.
   */
  public TemplateType getType() {
    return type;
  }

  /**
   * @return The name of the template.
   */
  public String getName() {
    return name;
  }

  /**
   * @param name The name of the template.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return The description of the template.
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param description The description of the template.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @param name The name of a parameter.
   * @return The value the template gives the parameter, <code>null</code> if it sets none.
   */
  public String getParameterValue(String name) {
    return parameters.get(name);
  }

  /**
   * @param name The name of a parameter.
   * @param value The value, <code>null</code> to remove the parameter from the template.
   */
  public void setParameter(String name, String value) {
    // A null value removes the entry rather than storing null. For example, setParameter("x",
    // null) after setParameter("x", "1") leaves no "x", and getParameterValue("x") returns null.
    if (value == null) {
      parameters.remove(name);
    } else {
      // Setting an existing name again replaces its value but keeps its first position, since
      // LinkedHashMap keeps insertion order when a key is put again.
      parameters.put(name, value);
    }
  }

  /**
   * @return The parameters the template sets, by name, in the order they were set.
   */
  public Map<String, String> getParameters() {
    // The live map is returned, not a copy. Changes made through it change the template and do not
    // pass through the null check of setParameter.
    return parameters;
  }

  /**
   * @return The locations of the resources of the template.
   */
  public List<String> getResources() {
    // The live list is returned, so callers add and remove resources through it.
    return resources;
  }
}

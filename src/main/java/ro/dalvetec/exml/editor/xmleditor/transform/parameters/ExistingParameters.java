/*
 * Collects the names of a table's parameters once, at construction, so that a dialog can check
 * whether a name is already in use. Later changes to the table are not seen. Entries of other
 * types, and entries with null names, are skipped; duplicate names are kept as they come.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.parameters;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter.ANTParameter;

/**
 * The parameters already in a table, so that a new or renamed parameter does not take the name
 * of another one.
 */
public class ExistingParameters {

  /**
   * The names of the parameters.
   */
  private final List<String> names = new ArrayList<>();

  /**
   * @param parameters The parameters of the table (ANT or transformation parameters, or
   *        parameter descriptors).
   */
  public ExistingParameters(List<?> parameters) {
    if (parameters != null) {
      for (Object param : parameters) {
        String name = null;
        // Each supported type is asked for its name. An object matching none of the three types
        // leaves name null.
        if (param instanceof ANTParameter) {
          name = ((ANTParameter) param).getName();
        } else if (param instanceof TransformationParameter) {
          name = ((TransformationParameter) param).getName();
        } else if (param instanceof ParameterBase) {
          name = ((ParameterBase) param).getName();
        }
        // Since null names are never added, a null name is never reported as taken.
        if (name != null) {
          names.add(name);
        }
      }
    }
  }

  /**
   * @param name A parameter name.
   * @param editedName The name of the parameter being edited (which keeps its own name), or
   *        <code>null</code> for a new parameter.
   * @return <code>true</code> if another parameter has the name.
   */
  public boolean isTaken(String name, String editedName) {
    // The edited parameter may keep its own name. With names [a, b], isTaken("a", "a") is false
    // while isTaken("b", "a") is true. For a new parameter editedName is null, so any listed name
    // counts. A null name is never in the list, so equals is not reached for it. Names are matched
    // case-sensitively.
    return names.contains(name) && !name.equals(editedName);
  }

  /**
   * @return The names of the parameters.
   */
  public List<String> getNames() {
    return names;
  }
}

/*
 * Mutable bean form of a refactoring operation, filled through setters, whose parameter lookup
 * reaches into nested groups. Nothing is validated on set, so any field may still be null when
 * read.
 */
package ro.dalvetec.exml.xmlrefactory.command;

/**
 * An XML refactoring operation.
 */
public class XROperation implements IXMLRefactoryOperation {

  private String id;
  private String name;
  private String description;
  private IXRParameter[] parameters;
  private XROperationScript script;

  @Override
  public String getId() {
    return id;
  }

  /** @param id The id. */
  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getName() {
    return name;
  }

  /** @param name The name shown. */
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  /** @param description The description shown. */
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public IXRParameter[] getParameters() {
    return parameters;
  }

  /** @param parameters The parameters. */
  public void setParameters(IXRParameter[] parameters) {
    this.parameters = parameters;
  }

  @Override
  public IXRParameter getParameter(String parameterName) {
    // Delegates to the recursive search over the top-level parameters.
    return find(parameters, parameterName);
  }

  /**
   * Searches a parameter in a list and in the groups in it.
   */
  private static IXRParameter find(IXRParameter[] list, String parameterName) {
    // A null list, either the operation's own parameters or a group's children, finds nothing.
    if (list != null) {
      for (IXRParameter parameter : list) {
        IXRParameter[] children = null;
        // Sections, attribute groups and element-location groups are recognised as groups and
        // searched recursively; any other parameter is compared by name.
        if (parameter instanceof XRSection) {
          children = ((XRSection) parameter).getParameters();
        } else if (parameter instanceof XRAttributeParameter) {
          children = ((XRAttributeParameter) parameter).getParameters();
        } else if (parameter instanceof XRElementLocationParameter) {
          children = ((XRElementLocationParameter) parameter).getParameters();
        }
        // A group is never returned itself, even when its own name matches. The search is
        // depth-first and the first match wins: with [section s holding "x", "x"], the "x" inside
        // s is returned.
        if (children != null) {
          IXRParameter found = find(children, parameterName);
          if (found != null) {
            return found;
          }
        } else if (parameterName.equals(parameter.getName())) {
          return parameter;
        }
      }
    }
    return null;
  }

  @Override
  public XROperationScript getOperationScript() {
    return script;
  }

  /** @param script The script. */
  public void setScript(XROperationScript script) {
    this.script = script;
  }
}

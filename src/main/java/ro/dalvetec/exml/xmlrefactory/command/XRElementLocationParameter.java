/*
 * A named group of parameters that locate elements, nested in an operation's parameter list like
 * any other parameter.
 */
package ro.dalvetec.exml.xmlrefactory.command;

/**
 * The parameters that locate elements (local name, namespace, XPath).
 */
public class XRElementLocationParameter extends XRParameter {

  private final IXRParameter[] parameters;

  /**
   * @param name The name.
   * @param description The description, may be <code>null</code>.
   * @param parameters The parameters of the group.
   */
  public XRElementLocationParameter(String name, String description, IXRParameter[] parameters) {
    // The group is optional, typed TEXT and has no choices; XROperation.getParameter looks inside
    // it and never matches the group's own name.
    super(name, description, XRParameterType.TEXT, true, null);
    this.parameters = parameters;
  }

  /**
   * @return The parameters of the group.
   */
  public IXRParameter[] getParameters() {
    return parameters;
  }
}

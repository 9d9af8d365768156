/*
 * A named group of parameters that describe an attribute; it is itself a parameter so it can sit
 * in an operation's parameter list.
 */
package ro.dalvetec.exml.xmlrefactory.command;

/**
 * The parameters that name an attribute (local name, namespace).
 */
public class XRAttributeParameter extends XRParameter {

  private final IXRParameter[] parameters;

  /**
   * @param name The name.
   * @param description The description, may be <code>null</code>.
   * @param parameters The parameters of the group.
   */
  public XRAttributeParameter(String name, String description, IXRParameter[] parameters) {
    // The group itself is optional, typed TEXT and has no choices; XROperation.getParameter
    // searches its children instead of matching the group's own name.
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

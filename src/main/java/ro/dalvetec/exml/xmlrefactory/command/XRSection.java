package ro.dalvetec.exml.xmlrefactory.command;

/**
 * A group of parameters shown together.
 */
public class XRSection extends XRParameter {

  private final IXRParameter[] parameters;

  /**
   * @param name The name.
   * @param description The description, may be <code>null</code>.
   * @param parameters The parameters of the group.
   */
  public XRSection(String name, String description, IXRParameter[] parameters) {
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

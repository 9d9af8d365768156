package ro.dalvetec.exml.xmlrefactory.command;

/**
 * An XML refactoring operation: a script run on XML resources, with parameters.
 */
public interface IXMLRefactoryOperation {

  /** @return The id. */
  String getId();

  /** @return The name shown. */
  String getName();

  /** @return The description shown. */
  String getDescription();

  /** @return The parameters, may be <code>null</code>. */
  IXRParameter[] getParameters();

  /**
   * @param name The name of a parameter.
   *
   * @return The parameter with that name, searched in the groups too, or <code>null</code>.
   */
  IXRParameter getParameter(String name);

  /** @return The script. */
  XROperationScript getOperationScript();
}

/*
 * Immutable description of an operation's script: the script's path or URL and its language, both
 * fixed at construction.
 */
package ro.dalvetec.exml.xmlrefactory.command;

/**
 * The script of a refactoring operation, given by its path.
 */
public class XROperationScriptImpl implements XROperationScript {

  private final String scriptPath;
  private final XROperationScriptType type;

  /**
   * @param scriptPath The path or URL of the script.
   * @param type The language of the script.
   */
  public XROperationScriptImpl(String scriptPath, XROperationScriptType type) {
    this.scriptPath = scriptPath;
    this.type = type;
  }

  @Override
  public XROperationScriptType getType() {
    return type;
  }

  @Override
  public String getScriptPath() {
    return scriptPath;
  }
}

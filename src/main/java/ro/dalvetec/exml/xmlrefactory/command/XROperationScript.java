package ro.dalvetec.exml.xmlrefactory.command;

/**
 * The script that does the work of a refactoring operation.
 */
public interface XROperationScript {

  /**
   * The languages of the scripts.
   */
  enum XROperationScriptType {
    /** An XSLT stylesheet. */
    XSLT,
    /** An XQuery Update script. */
    XQUERY_UPDATE
  }

  /**
   * @return The language of the script.
   */
  XROperationScriptType getType();

  /**
   * @return The path or URL of the script.
   */
  String getScriptPath();
}

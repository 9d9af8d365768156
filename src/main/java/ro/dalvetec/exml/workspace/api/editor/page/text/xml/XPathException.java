/*
 * A checked exception holding the message and the underlying cause of a failed XPath evaluation,
 * so callers must catch or declare it.
 */
package ro.dalvetec.exml.workspace.api.editor.page.text.xml;

/**
 * An XPath expression cannot be evaluated over a text page.
 */
public class XPathException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The problem.
   * @param cause The cause.
   */
  public XPathException(String message, Throwable cause) {
    super(message, cause);
  }
}

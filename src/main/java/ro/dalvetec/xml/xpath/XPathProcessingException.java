/*
 * Checked exception for an XPath expression that fails to compile or evaluate; the processor's
 * error is kept as the cause, so its message and stack are not lost.
 */
package ro.dalvetec.xml.xpath;

/**
 * An XPath expression cannot be compiled or evaluated. The cause is the error of the processor.
 */
public class XPathProcessingException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The problem.
   * @param cause The error of the processor.
   */
  public XPathProcessingException(String message, Throwable cause) {
    super(message, cause);
  }
}

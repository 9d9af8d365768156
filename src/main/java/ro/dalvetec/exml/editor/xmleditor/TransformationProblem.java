/*
 * Wraps a transformation failure message, with the transformer's error when there is one, as a
 * checked exception handed to listeners.
 */
package ro.dalvetec.exml.editor.xmleditor;

/**
 * Why a transformation scenario failed.
 */
public class TransformationProblem extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param message What went wrong.
   * @param cause The error of the transformer, may be <code>null</code>.
   */
  public TransformationProblem(String message, Throwable cause) {
    super(message, cause);
  }
}

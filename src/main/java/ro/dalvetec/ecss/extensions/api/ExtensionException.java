/*
 * Checked exception reporting that a document type extension could not be loaded; the second
 * constructor keeps the underlying failure as its cause.
 */
package ro.dalvetec.ecss.extensions.api;

/**
 * An extension of a document type could not be loaded.
 */
public class ExtensionException extends Exception {

  /**
   * A fixed serial version keeps serialized instances compatible.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param message What failed.
   */
  public ExtensionException(String message) {
    super(message);
  }

  /**
   * Constructor.
   *
   * @param message What failed.
   * @param cause The cause.
   */
  public ExtensionException(String message, Throwable cause) {
    super(message, cause);
  }
}

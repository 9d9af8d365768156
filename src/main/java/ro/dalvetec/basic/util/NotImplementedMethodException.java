/*
 * An unchecked UnsupportedOperationException subtype, so handlers of the parent type also catch
 * it.
 */
package ro.dalvetec.basic.util;

/**
 * The method is not supported by this object.
 */
public class NotImplementedMethodException extends UnsupportedOperationException {
  private static final long serialVersionUID = 1L;

  /**
   * @param message Why.
   */
  public NotImplementedMethodException(String message) {
    super(message);
  }
}

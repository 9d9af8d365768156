/*
 * Holds an immutable pair of a user message and an optional code. toString returns only the
 * message, so the code does not appear wherever the object is printed as text.
 */
package ro.dalvetec.exml.workspace.api.editor;

/**
 * Why a document is read-only, with a code a client can act on.
 */
public class ReadOnlyReason {

  private final String message;
  private final String code;

  /**
   * @param message The reason shown to the user.
   * @param code The reason code, may be null.
   */
  public ReadOnlyReason(String message, String code) {
    this.message = message;
    this.code = code;
  }

  /**
   * @return The reason shown to the user.
   */
  public String getMessage() {
    return message;
  }

  /**
   * @return The reason code, may be null.
   */
  public String getCode() {
    return code;
  }

  @Override
  public String toString() {
    return message;
  }
}

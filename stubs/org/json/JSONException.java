/*
 * Stands in for the patched org.json's JSONException: an unchecked JSON error which, when it
 * comes from parsing, carries the JSONLocation of the offending character.
 */
package org.json;

/**
 * JSON syntax or access error.
 */
public class JSONException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Where the error is in the parsed text, <code>null</code> if not from parsing.
   */
  private final JSONLocation location;

  /**
   * @param message The message.
   */
  public JSONException(String message) {
    this(message, (JSONLocation) null);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public JSONException(String message, Throwable cause) {
    super(message, cause);
    this.location = null;
  }

  /**
   * @param cause The cause.
   */
  public JSONException(Throwable cause) {
    super(cause.getMessage(), cause);
    this.location = null;
  }

  /**
   * @param message The message.
   * @param location Where the error is in the parsed text.
   */
  public JSONException(String message, JSONLocation location) {
    super(message);
    this.location = location;
  }

  /**
   * @return Where the error is in the parsed text, <code>null</code> if unknown.
   */
  public JSONLocation getLocation() {
    return location;
  }

  /**
   * @return The error line, -1 if unknown.
   */
  public int getLine() {
    return location != null ? location.getLine() : -1;
  }

  /**
   * @return The error column, -1 if unknown.
   */
  public int getColumn() {
    return location != null ? location.getColumn() : -1;
  }
}

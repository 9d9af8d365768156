/*
 * Stands in for org.json's JSONPointerException: a JSON pointer that is malformed or does not
 * resolve in the queried document.
 */
package org.json;

/**
 * JSON pointer error.
 */
public class JSONPointerException extends JSONException {

  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public JSONPointerException(String message) {
    super(message);
  }
}

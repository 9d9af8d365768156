/*
 * Carries the text that failed to parse as a URL, both in the message and through getLocation.
 */
package ro.dalvetec.exml.editor.validate;

/**
 * Thrown when a location used by a validation unit (file or schema) is not a valid URL.
 */
public class InvalidLocationException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * The location.
   */
  private final String location;

  /**
   * @param location The location that is not a valid URL.
   */
  public InvalidLocationException(String location) {
    // A null location gives the message "Invalid location: null".
    super("Invalid location: " + location);
    this.location = location;
  }

  /**
   * @return The location that is not a valid URL.
   */
  public String getLocation() {
    return location;
  }
}

/*
 * A checked exception that ImageMapArea throws when an area's shape or coordinates cannot form a
 * shape.
 */
package ro.dalvetec.ecss.imagemap;

/**
 * An image map area has a shape that cannot be drawn.
 */
public class InvalidAreaException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message What cannot be drawn.
   */
  public InvalidAreaException(String message) {
    super(message);
  }
}

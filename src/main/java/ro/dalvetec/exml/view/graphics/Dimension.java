/*
 * Holds a mutable width and height. equals compares both fields and hashCode mixes them as
 * width*31+height, so equal dimensions always hash alike.
 */
package ro.dalvetec.exml.view.graphics;

/**
 * A width and a height.
 */
public class Dimension {
  /** The width. */
  public int width;
  /** The height. */
  public int height;

  /**
   * @param width The width.
   * @param height The height.
   */
  public Dimension(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Dimension && ((Dimension) obj).width == width && ((Dimension) obj).height == height;
  }

  @Override
  public int hashCode() {
    return width * 31 + height;
  }

  @Override
  public String toString() {
    return "Dimension[width=" + width + ",height=" + height + "]";
  }
}

/*
 * Immutable record of a link in a document: offset and length give the region of the link text,
 * and target the resource it points to.
 */
package ro.dalvetec.xml;

import java.net.URL;

/**
 * A link found in a document: the region of the link text and the target resource.
 */
public class HyperlinkInfo {

  /** The offset of the link text. */
  private final int offset;

  /** The length of the link text. */
  private final int length;

  /** The target. */
  private final URL target;

  /**
   * Constructor.
   *
   * @param offset The offset of the link text.
   * @param length The length of the link text.
   * @param target The target.
   */
  public HyperlinkInfo(int offset, int length, URL target) {
    // The values are stored unchecked; a link text from index 10 up to 15 has offset 10 and length
    // 5.
    this.offset = offset;
    this.length = length;
    this.target = target;
  }

  /**
   * @return The offset of the link text.
   */
  public int getOffset() {
    return offset;
  }

  /**
   * @return The length of the link text.
   */
  public int getLength() {
    return length;
  }

  /**
   * @return The target.
   */
  public URL getTarget() {
    return target;
  }
}

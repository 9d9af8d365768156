/*
 * Stand-in for the Author (CSS) rendering engine, which is not rebuilt here: finds the boundaries of
 * the fragment an element spans. Here a boundary is the element itself.
 */
package ro.dalvetec.ecss.preview;

import org.w3c.dom.Element;

/**
 * Preview helpers.
 */
public final class PreviewUtil {

  private PreviewUtil() {
  }

  /**
   * @param element The element.
   * @param end <code>true</code> for the end boundary, <code>false</code> for the start.
   * @param inclusive <code>true</code> to include the element itself.
   * @return The boundary.
   */
  public static PreviewNode getBoundaryNode(Element element, boolean end, boolean inclusive) {
    return new PreviewNode(element, end);
  }
}

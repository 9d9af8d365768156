/*
 * Stand-in for the Author (CSS) rendering engine, which is not rebuilt here: a boundary of a
 * fragment shown in the Author preview. Here it only keeps the DOM element it stands at.
 */
package ro.dalvetec.ecss.preview;

import org.w3c.dom.Element;

/**
 * A boundary (start or end) of a previewed fragment.
 */
public class PreviewNode {

  private final Element element;
  private final boolean end;

  /**
   * @param element The element.
   * @param end <code>true</code> for the end boundary.
   */
  public PreviewNode(Element element, boolean end) {
    this.element = element;
    this.end = end;
  }

  /**
   * @return The element.
   */
  public Element getElement() {
    return element;
  }

  /**
   * @return <code>true</code> for the end boundary.
   */
  public boolean isEnd() {
    return end;
  }
}

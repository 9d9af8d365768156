/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: an element laid out with styles.
 */
package ro.dalvetec.ecss.dom;

/**
 * An element laid out with styles.
 */
public interface StyledElement {

  /** @return <code>true</code> if the element is not shown (display: none). */
  boolean isHidden();
}

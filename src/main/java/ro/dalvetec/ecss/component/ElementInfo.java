/*
 * Immutable value describing the caret's place among the elements: the enclosing node, its name,
 * the names of its neighbours, the caret rectangle and whether the element has no child element.
 * Every field is set once by the constructor and only read through the getters. equals and
 * hashCode let two snapshots be compared by value, for example to tell whether anything changed
 * between two caret positions.
 */
package ro.dalvetec.ecss.component;

import java.util.Objects;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * Where the caret is among the elements: the element it is in, the elements right before and
 * after it, and the rectangle of the caret.
 */
public class ElementInfo {

  private final AuthorNode node;
  private final String elementName;
  private final String previousElementName;
  private final String nextElementName;
  private final Rectangle caretRectangle;
  private final boolean fullLeaf;

  /**
   * @param node The element the caret is in.
   * @param elementName Its name.
   * @param previousElementName The name of the element right before the caret, or null.
   * @param nextElementName The name of the element right after the caret, or null.
   * @param caretRectangle The rectangle of the caret.
   * @param fullLeaf <code>true</code> when the caret is in an element that has no child element.
   */
  public ElementInfo(AuthorNode node, String elementName, String previousElementName, String nextElementName,
      Rectangle caretRectangle, boolean fullLeaf) {
    this.node = node;
    this.elementName = elementName;
    this.previousElementName = previousElementName;
    this.nextElementName = nextElementName;
    this.caretRectangle = caretRectangle;
    this.fullLeaf = fullLeaf;
  }

  /** @return The element the caret is in. */
  public AuthorNode getNode() {
    return node;
  }

  /** @return Its name. */
  public String getElementName() {
    return elementName;
  }

  /** @return The name of the element right before the caret, or null. */
  public String getPreviousElementName() {
    return previousElementName;
  }

  /** @return The name of the element right after the caret, or null. */
  public String getNextElementName() {
    return nextElementName;
  }

  /** @return The rectangle of the caret. */
  public Rectangle getCaretRectangle() {
    return caretRectangle;
  }

  /** @return <code>true</code> when the caret is in an element that has no child element. */
  public boolean isFullLeaf() {
    return fullLeaf;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ElementInfo)) {
      return false;
    }
    ElementInfo o = (ElementInfo) obj;
    // The node must be the very same instance, while the names and the caret rectangle go through
    // Objects.equals, so two nulls count as equal and a missing previous or next name matches
    // another missing one.
    return node == o.node && fullLeaf == o.fullLeaf && Objects.equals(elementName, o.elementName)
        && Objects.equals(previousElementName, o.previousElementName)
        && Objects.equals(nextElementName, o.nextElementName)
        && Objects.equals(caretRectangle, o.caretRectangle);
  }

  @Override
  public int hashCode() {
    // Hashes only the three names, a subset of what equals checks, so equal objects always get
    // equal hashes; snapshots that differ only in node, rectangle or fullLeaf land in the same
    // bucket and are told apart by equals.
    return Objects.hash(elementName, previousElementName, nextElementName);
  }
}

package ro.dalvetec.contentcompletion.xml;

import java.util.Stack;

/**
 * The place in a document a content completion question is about.
 */
public interface Context {
  /**
   * @return The elements from the root to the place, the root at index 0.
   */
  Stack getElementStack();
}

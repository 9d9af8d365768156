/*
 * Stand-in for the editor page framework (kind 2): an error highlighted in a page.
 */
package ro.dalvetec.exml.editor;

/**
 * An error highlighted in a page.
 */
public interface ErrorHighlight {

  /** @return The start offset. */
  int getStartOffset();

  /** @return The end offset. */
  int getEndOffset();
}

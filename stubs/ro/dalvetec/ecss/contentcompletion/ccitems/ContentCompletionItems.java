/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the content completion items of the Author page. Without the engine's editing rules, no
 * insertion is blocked.
 */
package ro.dalvetec.ecss.contentcompletion.ccitems;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * The content completion items of the Author page.
 */
public final class ContentCompletionItems {

  private ContentCompletionItems() {
  }

  /**
   * @param element The element at the caret.
   * @param hasSelection <code>true</code> when there is a selection.
   * @return <code>true</code> when nothing may be inserted in the element.
   */
  public static boolean isInsertionBlocked(AuthorElement element, boolean hasSelection) {
    return false;
  }
}

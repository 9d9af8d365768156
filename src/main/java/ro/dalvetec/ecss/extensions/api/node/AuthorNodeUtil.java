/*
 * Static helper that finds where an offset falls among sibling nodes by a linear scan; the class
 * cannot be instantiated.
 */
package ro.dalvetec.ecss.extensions.api.node;

import java.util.List;

/**
 * Helpers for Author nodes.
 */
public final class AuthorNodeUtil {

  private AuthorNodeUtil() {
  }

  /**
   * @param offset An offset.
   * @param nodes Sibling nodes, in document order.
   * @return The index of the node that holds the offset; when none holds it, the index of the
   *         first node after it (the size of the list when there is none).
   */
  public static int getChildIndex(int offset, List<AuthorNode> nodes) {
    for (int i = 0; i < nodes.size(); i++) {
      AuthorNode n = nodes.get(i);
      // The first node whose end is at or after the offset wins: with nodes ending at 5 and 12,
      // offset 8 gives 1 and offset 13 gives 2.
      if (offset <= n.getEndOffset()) {
        return i;
      }
    }
    return nodes.size();
  }
}

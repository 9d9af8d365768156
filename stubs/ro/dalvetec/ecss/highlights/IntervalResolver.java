/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the check that a range of the content can carry a highlight. Without the engine's layout, a
 * range can carry one when it lies inside the content of the root element, not on its start or
 * end.
 */
package ro.dalvetec.ecss.highlights;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorSchemaManager;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Resolves the range a highlight is put on.
 */
public final class IntervalResolver {
  private IntervalResolver() {
  }

  /**
   * @return <code>true</code> if the range lies inside the content of the root element.
   */
  public static boolean canResolveInterval(AuthorDocumentController controller, AuthorDocument document,
      AuthorSchemaManager schemaManager, int startOffset, int endOffset) {
    AuthorElement root = document != null ? document.getRootElement() : null;
    return root != null && startOffset <= endOffset && startOffset > root.getStartOffset()
        && endOffset < root.getEndOffset();
  }

  /**
   * @return The range, as start and end.
   */
  public static int[] resolveInterval(AuthorDocumentController controller, AuthorDocument document,
      AuthorSchemaManager schemaManager, int startOffset, int endOffset) {
    return new int[] {startOffset, endOffset};
  }
}

/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the painter of the persistent highlights (comments). Without the engine a document holds no
 * persistent highlights.
 */
package ro.dalvetec.ecss.highlight;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;

/**
 * The persistent highlights painted over the content.
 */
public class PersistentHighlighter {

  /**
   * @return The highlight in the range, or <code>null</code>.
   */
  public AuthorPersistentHighlight getHighlightInRange(int startOffset, int endOffset, boolean strict) {
    return null;
  }

  /**
   * @return The highlights of a kind.
   */
  public List<ReviewHighlight> getHighlights(PersistentHighlightType type) {
    return new ArrayList<>();
  }

  /**
   * @return The highlights linked to a parent highlight (the replies of a comment).
   */
  public List<AuthorPersistentHighlight> getLinkedHighlights(AuthorPersistentHighlight parent) {
    return new ArrayList<>();
  }
}

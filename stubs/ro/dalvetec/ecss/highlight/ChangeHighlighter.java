/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the painter of the tracked changes. Without the engine a document holds no tracked changes.
 */
package ro.dalvetec.ecss.highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracked changes painted over the content.
 */
public class ChangeHighlighter {

  /**
   * @return The insertions and deletions.
   */
  public List<ReviewHighlight> getChangeMarkers() {
    return new ArrayList<>();
  }

  /**
   * @param includeComments <code>true</code> to include the comments.
   * @return The other changes (attribute changes...).
   */
  public List<ReviewHighlight> getOtherChangeMarkers(boolean includeComments) {
    return new ArrayList<>();
  }

  /**
   * @param offset An offset of the content.
   * @return The tracked change at the offset, or <code>null</code>.
   */
  public ReviewHighlight getChangeAt(int offset) {
    return null;
  }
}

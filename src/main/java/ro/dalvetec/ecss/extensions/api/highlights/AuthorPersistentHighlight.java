package ro.dalvetec.ecss.extensions.api.highlights;

import java.util.LinkedHashMap;

/**
 * A highlight kept with the document: a tracked change, a comment or a custom highlight.
 */
public interface AuthorPersistentHighlight {

  /**
   * The kinds of persistent highlights.
   */
  enum PersistentHighlightType {
    /** Inserted content, tracked. */
    CHANGE_INSERT,
    /** Deleted content, tracked. */
    CHANGE_DELETE,
    /** Changed attributes, tracked. */
    CHANGE_ATTRIBUTE,
    /** A comment. */
    COMMENT,
    /** A highlight added by an extension. */
    CUSTOM_HIGHLIGHT
  }

  /**
   * @return The kind of highlight.
   */
  PersistentHighlightType getType();

  /**
   * @return The offset where the highlight starts.
   */
  int getStartOffset();

  /**
   * @return The offset where the highlight ends.
   */
  int getEndOffset();

  /**
   * @return A copy of the highlight properties (author, comment text, IDs...).
   */
  LinkedHashMap<String, String> getClonedProperties();
}

/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the comment highlight of the engine, a review highlight of type COMMENT kept by the
 * comment manager of the document.
 */
package ro.dalvetec.ecss.highlights;

import java.util.Map;

import ro.dalvetec.ecss.highlight.ReviewHighlight;

/**
 * A comment (or a reply to one) on a range of the content.
 */
public class CommentHighlight extends ReviewHighlight {
  /**
   * @param startOffset The start of the range.
   * @param endOffset The end of the range.
   * @param properties The properties: comment, author, timestamp, parentID...
   */
  public CommentHighlight(int startOffset, int endOffset, Map<String, String> properties) {
    super(PersistentHighlightType.COMMENT, "comment", startOffset, endOffset, properties);
  }
}

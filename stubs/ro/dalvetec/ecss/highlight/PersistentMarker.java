/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * a highlight kept in an engine document (comment, tracked change). It holds its kind, range and
 * properties; the engine that paints and moves it is not present.
 */
package ro.dalvetec.ecss.highlight;

import java.util.Map;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;

/**
 * A highlight kept in an Author document.
 */
public class PersistentMarker extends ReviewHighlight {

  /**
   * @param type The kind of highlight.
   * @param tag The tag of the highlight.
   * @param startOffset The start offset.
   * @param endOffset The end offset.
   * @param properties The properties, may be null.
   */
  public PersistentMarker(PersistentHighlightType type, String tag, int startOffset, int endOffset,
      Map<String, String> properties) {
    super(type, tag, startOffset, endOffset, properties);
  }
}

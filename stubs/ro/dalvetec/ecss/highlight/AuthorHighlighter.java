/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here: the
 * highlighter of an Author page. It keeps the highlights it is given, by key; painting them is the
 * engine's work.
 */
package ro.dalvetec.ecss.highlight;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The highlighter of an Author page.
 */
public class AuthorHighlighter {

  /**
   * One highlight.
   */
  public static final class Highlight {
    final int start;
    final int end;
    final Object painter;
    final String tag;

    Highlight(int start, int end, Object painter, String tag) {
      this.start = start;
      this.end = end;
      this.painter = painter;
      this.tag = tag;
    }
  }

  private final Map<String, List<Highlight>> highlights = new LinkedHashMap<>();

  /**
   * @param key The kind of highlight.
   * @param start The first offset.
   * @param end The last offset.
   * @param painter What paints it.
   * @param tag A tag, may be null.
   * @return The highlight, to remove it later.
   */
  public Object addHighlight(String key, int start, int end, Object painter, String tag) {
    Highlight h = new Highlight(start, end, painter, tag);
    highlights.computeIfAbsent(key, k -> new ArrayList<>()).add(h);
    return h;
  }

  /**
   * @param key The kind of highlight.
   * @param highlight A highlight added before.
   */
  public void removeHighlight(String key, Object highlight) {
    List<Highlight> list = highlights.get(key);
    if (list != null) {
      list.remove(highlight);
    }
  }
}

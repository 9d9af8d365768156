/*
 * Keeps the three facts a completion request is answered from (the typed prefix, the caret offset
 * and the structure path) as a value fixed at construction. A CompletionListener, such as the
 * keyword provider, reads them through the getters.
 */
package ro.dalvetec.contentcompletion;

/**
 * The context of a content completion request: the caret offset, the prefix typed before it and
 * the path (JSON pointer) of the structure holding the caret.
 */
public class ContentContext {

  /** The prefix typed before the caret. */
  private final String prefix;

  /** The caret offset. */
  private final int offset;

  /** The path of the structure holding the caret, for example "/a/b". */
  private final String path;

  /**
   * Constructor.
   *
   * @param prefix The prefix typed before the caret.
   * @param offset The caret offset.
   * @param path The path of the structure holding the caret.
   */
  public ContentContext(String prefix, int offset, String path) {
    // Nothing is checked here, so a null prefix or path reaches callers, and they must handle it
    // as the keyword provider does.
    this.prefix = prefix;
    this.offset = offset;
    this.path = path;
  }

  /**
   * @return The prefix typed before the caret.
   */
  public String getPrefix() {
    return prefix;
  }

  /**
   * @return The caret offset.
   */
  public int getOffset() {
    return offset;
  }

  /**
   * @return The path of the structure holding the caret.
   */
  public String getPath() {
    return path;
  }
}

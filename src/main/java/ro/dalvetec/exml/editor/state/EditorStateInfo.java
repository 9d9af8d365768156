package ro.dalvetec.exml.editor.state;

/**
 * What is remembered of an editor of a document: the page it showed and its caret.
 */
public class EditorStateInfo {

  private final String pageID;
  private final int caretOffset;

  /**
   * Constructor.
   *
   * @param pageID The page shown, may be <code>null</code>.
   * @param caretOffset The caret offset.
   */
  public EditorStateInfo(String pageID, int caretOffset) {
    this.pageID = pageID;
    this.caretOffset = caretOffset;
  }

  public String getPageID() {
    return pageID;
  }

  public int getCaretOffset() {
    return caretOffset;
  }
}

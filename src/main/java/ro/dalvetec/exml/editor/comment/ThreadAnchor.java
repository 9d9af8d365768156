package ro.dalvetec.exml.editor.comment;

/**
 * The location where a {@link CommentThread} anchors in the Markdown document.
 */
public interface ThreadAnchor {

  /**
   * The location of this anchor in the document.
   */
  int getOffset();
}

package ro.dalvetec.exml.editor.comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.exml.format.date.DateFormatter;

/**
 * A <b>thread</b> of {@link Comment}s: the root comment with all of its replies.
 */
public class CommentThread {

  /** Div that indents the replies, distinguishing them from the root comment */
  private static final String ROOT_DIV_STYLE = "<div style=\"margin-left:10px\">";

  /**
   * This comment anchors the whole thread in the document.
   */
  private final Comment root;

  /**
   * All comments in the thread, root first, then the replies.
   */
  private final List<Comment> comments = new ArrayList<>();

  CommentThread(Comment root) {
    this.root = root;
    // The root is always the first element of the list.
    this.comments.add(root);
  }

  /**
   * Append a reply to the end of this thread.
   */
  void addReply(Comment reply) {
    this.comments.add(reply);
  }

  /**
   * The root comment. This comment is anchored in the document.
   */
  public Comment getRoot() {
    return this.root;
  }

  /**
   * All comments in the thread, root first, replies in insertion order.
   */
  public List<Comment> getComments() {
    // The returned view is read-only and reflects replies added later.
    return Collections.unmodifiableList(this.comments);
  }

  /**
   * The offset this thread is anchored at as the root comment's start offset.
   */
  public int getStart() {
    return this.root.getStart();
  }

  /**
   * The offset this thread ends at, this is the root comment's end offset.
   */
  public int getEnd() {
    return this.root.getEnd();
  }

  /**
   * @return Whether this thread anchors at {@code offset}.
   */
  public boolean containsOffset(int offset) {
    // The range is half-open, so an empty range contains no offset.
    return getStart() <= offset && offset < getEnd();
  }

  /**
   * Generate an html representation of the thread.
   */
  public String toHtml() {
    StringBuilder strBuilder = new StringBuilder();
    for(Comment comment : comments) {
      // The indenting div wraps every comment except the root.
      boolean isRoot = comment != root;
      if(isRoot) {
        strBuilder.append(ROOT_DIV_STYLE);
      }
      appendComment(strBuilder, comment);
      if(isRoot) {
        strBuilder.append("</div>");
      }
    }
    return strBuilder.toString();
  }

  /**
   * Generate a text representation of the thread.
   */
  public String toPlainText() {
    StringBuilder sb = new StringBuilder();
    for (Comment c : comments) {
      // Comments are joined as "Ann: hi | Bob: ok". An empty author drops its "name: " part.
      if (sb.length() > 0) {
        sb.append(" | ");
      }
      String author = c.getAuthor();
      if (author != null && !author.isEmpty()) {
        sb.append(author).append(": ");
      }
      String text = c.getText();
      if (text != null) {
        sb.append(text);
      }
    }
    return sb.toString();
  }

  // ========================================================================
  //  HTML generation
  // ========================================================================

  private static void appendComment(StringBuilder strBuilder, Comment comment) {
    // The starting length lets separators appear only between parts that were written. Author and
    // date give "<b>A</b> - date<br/>text".
    int l = strBuilder.length();

    // author
    String author = comment.getAuthor();
    if (author != null && !author.isEmpty()) {
      strBuilder.append("<b>").append(BasicXmlUtil.escape(author)).append("</b>");
    }

    // date
    String date = formatDate(comment);
    if (date != null) {
      if (strBuilder.length() > l) {
        strBuilder.append(" - ");
      }
      strBuilder.append(BasicXmlUtil.escape(date));
    }

    // Comment
    String text = comment.getText();
    if (text != null && !text.isEmpty()) {
      if (strBuilder.length() > l) {
        strBuilder.append("<br/>");
      }
      // Escaping happens before the newline replacement, so the inserted br tags are not escaped.
      strBuilder.append(BasicXmlUtil.escape(text).replace("\n", "<br/>"));
    }
  }

  private static String formatDate(Comment comment) {
    long millis = comment.getTimestampMillis();
    // A value of -1 is treated as an unparsable timestamp, and the date part is omitted.
    return (millis != -1) ? DateFormatter.format(new Date(millis)) : null;
  }

  @Override
  public String toString() {
    return "MDCommentThread "+comments;
  }
}

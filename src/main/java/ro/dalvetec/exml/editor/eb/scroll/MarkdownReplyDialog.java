/*
 * Keeps one shared reply dialog for the Markdown comments, created on first use by getInstance; it
 * names its own help page and hands the comment entries to the inherited prompt to get the reply
 * text.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import java.util.List;

import ro.dalvetec.ui.reply.ReplyCommentDialog;

/**
 * Reply dialog for the Markdown comments.
 */
class MarkdownReplyDialog extends ReplyCommentDialog {
  private static MarkdownReplyDialog instance;

  private MarkdownReplyDialog() {}

  /**
   * Returns the single instance. 
   * @return Singleton.
   */
  public static MarkdownReplyDialog getInstance() {
    // Created on the first call. Later calls return the same object.
    if(instance == null) {
      instance= new MarkdownReplyDialog();
    }
    return instance;
  }
  @Override
  public String getHelpPageID() {
    // The ID the inherited dialog uses to open its help page.
    return "markdown-comments";
  }
  
  /**
   * Shows the dialog with the given entries and asks for a reply.
   * @param threads Comment entries.
   * 
   * @return the reply text entered.
   */
  String askForReply(List<ReplyEntry> threads) {
    // The dialog is shown by the inherited promptReply.
    return promptReply(threads);
  }
}

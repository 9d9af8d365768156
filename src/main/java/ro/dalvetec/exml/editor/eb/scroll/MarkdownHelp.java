package ro.dalvetec.exml.editor.eb.scroll;

import java.util.List;

import ro.dalvetec.ui.reply.ReplyCommentDialog;

/**
 * Comments dialog for Markdown.
 */
class MarkdownHelp extends ReplyCommentDialog {
  private static MarkdownHelp instance;

  private MarkdownHelp() {}

  /**
   * Returns the single instance. 
   * @return Singleton.
   */
  public static MarkdownHelp getInstance() {
    // Created on the first call. Later calls return the same object.
    if(instance == null) {
      instance= new MarkdownHelp();
    }
    return instance;
  }
  @Override
  public String getHelpPageID() {
    return "markdown-comments";
  }
  
  /**
   * Formats the given entries.
   * @param threads Comment entries.
   * 
   * @return the formatted text.
   */
  String formatComments(List<ReplyEntry> threads) {
    // The threads are formatted by the inherited promptReply.
    return promptReply(threads);
  }
}
